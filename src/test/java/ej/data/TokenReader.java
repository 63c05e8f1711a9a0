/*
 * Reads a test document by splitting it on single spaces and consuming the tokens through a shared
 * index, one per value, key or collection bound. It counts end() calls so tests can see when the
 * base class treats the document as complete. Its skipValue0 consumes a whole nested collection by
 * tracking bracket depth.
 */
package ej.data;

/**
 * Reader of the whitespace-separated tokens that {@link RecordingWriter}
 * records. It counts the calls of {@link #end()}.
 */
class TokenReader extends AbstractDataReader {

	private final String[] tokens;
	private int index;

	/**
	 * How many times {@link #end()} has run.
	 */
	int ends;

	TokenReader(String text) {
		// Splits on exactly one space, so input must use the spacing of RecordingWriter.text();
		// two spaces in a row would yield an empty token.
		this.tokens = text.split(" ");
	}

	private String next() {
		return this.tokens[this.index++];
	}

	@Override
	public void end() {
		this.ends++;
	}

	@Override
	protected boolean hasMoreElements0() throws Throwable {
		// The bounds check comes first, so reaching the end of the tokens answers false instead of
		// throwing.
		return this.index < this.tokens.length && !"]".equals(this.tokens[this.index])
				&& !"}".equals(this.tokens[this.index]);
	}

	@Override
	protected boolean readBooleanValue0() throws Throwable {
		return Boolean.parseBoolean(next());
	}

	@Override
	protected int readIntValue0() throws Throwable {
		return Integer.parseInt(next());
	}

	@Override
	protected long readLongValue0() throws Throwable {
		return Long.parseLong(next());
	}

	@Override
	protected double readDoubleValue0() throws Throwable {
		return Double.parseDouble(next());
	}

	@Override
	protected String readStringValue0() throws Throwable {
		return next();
	}

	@Override
	protected String readStringKey0() throws Throwable {
		return next();
	}

	@Override
	protected int readIntKey0() throws Throwable {
		return Integer.parseInt(next());
	}

	@Override
	protected void readArrayValueStart0() throws Throwable {
		next();
	}

	@Override
	protected void readArrayValueEnd0() throws Throwable {
		next();
	}

	@Override
	protected void readMapValueStart0() throws Throwable {
		next();
	}

	@Override
	protected void readMapValueEnd0() throws Throwable {
		next();
	}

	@Override
	protected void skipValue0() throws Throwable {
		// A collection is skipped up to its matching end.
		int depth = 0;
		// The do-while consumes a scalar alone; for "[ 2 ]" depth goes to 1, then back to 0 at
		// "]", after three tokens.
		do {
			String token = next();
			if ("[".equals(token) || "{".equals(token)) {
				depth++;
			} else if ("]".equals(token) || "}".equals(token)) {
				depth--;
			}
		} while (depth > 0);
	}
}
