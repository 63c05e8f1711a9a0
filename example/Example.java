/*
 * Implements a whitespace-token text format by supplying only the protected hooks of
 * AbstractDataWriter and AbstractDataReader, while the base classes check the order of calls. main
 * writes a nested map through TextWriter to a buffered System.out. It then reads the constant TEXT
 * back through TextReader, skipping one value, and ends by showing the IllegalStateException for a
 * key outside any map. TextWriter prints each token followed by a space, and TextReader splits its
 * text into tokens once and moves a shared index through every read, check and skip.
 */
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ej.data.AbstractDataReader;
import ej.data.AbstractDataWriter;

/**
 * Example of a caller's format: items as whitespace-separated tokens, with
 * <code>[</code>, <code>]</code>, <code>{</code> and <code>}</code> for the
 * starts and ends of arrays and maps.
 * <p>
 * Run it after the build with
 * <code>java -cp target/classes example/Example.java</code>.
 */
public class Example {

	/**
	 * Text of a document, as {@link TextWriter} writes it.
	 */
	private static final String TEXT = "{ name example values [ 1 2.5 true ] inner { 1 10000000000 2 20000000000 } }";

	/**
	 * Writes a document, reads one back and shows a misplaced call.
	 * 
	 * @param args
	 *            not used.
	 * @throws IOException
	 *             if a document cannot be written or read.
	 */
	public static void main(String[] args) throws IOException {
		// The text appears when the writer flushes it, once the document is complete.
		PrintStream out = new PrintStream(new BufferedOutputStream(System.out));
		TextWriter writer = new TextWriter(out);
		writer.writeMapValueStart();
		writer.writeStringKey("name");
		writer.writeStringValue("example");
		writer.writeStringKey("values");
		writer.writeArrayValueStart();
		writer.writeIntValue(1);
		writer.writeDoubleValue(2.5);
		writer.writeBooleanValue(true);
		writer.writeArrayValueEnd();
		writer.writeStringKey("inner");
		writer.writeMapValueStart();
		writer.writeIntKey(1);
		writer.writeLongValue(10000000000L);
		writer.writeIntKey(2);
		writer.writeLongValue(20000000000L);
		writer.writeMapValueEnd();
		writer.writeMapValueEnd();
		// Printed straight to System.out after the flushed text, this ends the line that the
		// writer left with a trailing space.
		System.out.println();

		TextReader reader = new TextReader(TEXT);
		reader.readMapValueStart();
		// String concatenation evaluates left to right, so the key is read before its value, which
		// is the order the reader requires.
		System.out.println(reader.readStringKey() + " = " + reader.readStringValue());
		System.out.println(reader.readStringKey() + " skipped");
		// Consumes the whole array "[ 1 2.5 true ]", five tokens, as the value of the "values"
		// key.
		reader.skipValue();
		System.out.println(reader.readStringKey() + ":");
		reader.readMapValueStart();
		// Stops at the "}" of the inner map after two pairs; the values exceed the int range,
		// hence readLongValue.
		while (reader.hasMoreElements()) {
			System.out.println("  " + reader.readIntKey() + " = " + reader.readLongValue());
		}
		reader.readMapValueEnd();
		reader.readMapValueEnd();

		try {
			// A key is allowed only within a map.
			new TextWriter(out).writeStringKey("key");
		} catch (IllegalStateException e) {
			// The refused call reaches no hook, so nothing was printed to out for the key.
			System.out.println("refused: " + e);
		}
	}

	/**
	 * Writer of each item as a token to a {@link PrintStream}, flushed at the
	 * end of the document.
	 */
	static class TextWriter extends AbstractDataWriter {

		/**
		 * Kept for printing; the same stream is handed to the base class as the target it flushes.
		 */
		private final PrintStream out;

		/**
		 * Creates a new instance.
		 * 
		 * @param out
		 *            the stream to write and flush.
		 */
		TextWriter(PrintStream out) {
			super(out);
			this.out = out;
		}

		/**
		 * Each token ends with a space, so the written text ends with one too, a form that
		 * TextReader's trim and whitespace split accept.
		 */
		private void write(String token) {
			this.out.print(token);
			this.out.print(' ');
		}

		@Override
		protected void writeBooleanValue0(boolean value) {
			write(String.valueOf(value));
		}

		@Override
		protected void writeIntValue0(int value) {
			write(String.valueOf(value));
		}

		@Override
		protected void writeLongValue0(long value) {
			write(String.valueOf(value));
		}

		@Override
		protected void writeDoubleValue0(double value) {
			write(String.valueOf(value));
		}

		@Override
		protected void writeStringValue0(String value) {
			// Strings go out as they are, so only strings without whitespace and other than the
			// bracket tokens read back as a single token.
			write(value);
		}

		@Override
		protected void writeIntKey0(int key) {
			write(String.valueOf(key));
		}

		@Override
		protected void writeStringKey0(String key) {
			write(key);
		}

		@Override
		protected void writeArrayValueStart0() {
			write("[");
		}

		@Override
		protected void writeArrayValueEnd0() {
			write("]");
		}

		@Override
		protected void writeMapValueStart0() {
			write("{");
		}

		@Override
		protected void writeMapValueEnd0() {
			write("}");
		}
	}

	/**
	 * Reader of items from the whitespace-separated tokens of a String.
	 */
	static class TextReader extends AbstractDataReader {

		private final String[] tokens;
		private int index;

		/**
		 * Creates a new instance.
		 * 
		 * @param text
		 *            the tokens to read.
		 */
		TextReader(String text) {
			// trim drops edge whitespace so no empty first token appears, and \\s+ merges runs, so
			// " a  b " gives [a, b].
			this.tokens = text.trim().split("\\s+");
		}

		private String next() {
			// Returns the current token and moves past it; every hook that consumes input goes
			// through here.
			return this.tokens[this.index++];
		}

		@Override
		protected boolean hasMoreElements0() {
			// The current collection has more elements until its end token.
			return this.index < this.tokens.length && !this.tokens[this.index].equals("]")
					&& !this.tokens[this.index].equals("}");
		}

		@Override
		protected boolean readBooleanValue0() {
			// Boolean.parseBoolean gives true only for "true", ignoring case, and false for any
			// other token without throwing.
			return Boolean.parseBoolean(next());
		}

		@Override
		protected int readIntValue0() {
			return Integer.parseInt(next());
		}

		@Override
		protected long readLongValue0() {
			return Long.parseLong(next());
		}

		@Override
		protected double readDoubleValue0() {
			return Double.parseDouble(next());
		}

		@Override
		protected String readStringValue0() {
			return next();
		}

		@Override
		protected String readStringKey0() {
			return next();
		}

		@Override
		protected int readIntKey0() {
			return Integer.parseInt(next());
		}

		@Override
		protected void readArrayValueStart0() {
			next();
		}

		@Override
		protected void readArrayValueEnd0() {
			next();
		}

		@Override
		protected void readMapValueStart0() {
			// The token is consumed without checking that it is "{"; the base class tracks which
			// kind of collection is open.
			next();
		}

		@Override
		protected void readMapValueEnd0() {
			next();
		}

		@Override
		protected void skipValue0() {
			// A whole array or map is consumed up to its matching end token.
			int depth = 0;
			// The do-while makes a scalar consume exactly one token with depth staying 0; for "[ 1
			// 2.5 true ]" depth goes to 1, stays there, then drops to 0 at "]".
			do {
				String token = next();
				if (token.equals("[") || token.equals("{")) {
					depth++;
				} else if (token.equals("]") || token.equals("}")) {
					depth--;
				}
			} while (depth > 0);
		}
	}
}
