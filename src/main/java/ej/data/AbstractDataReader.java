package ej.data;

import java.io.IOException;

/**
 * Abstract implementation of {@link DataReader}.
 * <p>
 * This class performs input state checks like
 * {@link #readBooleanValue() readBooleanValue} can be called only
 * within an collection.
 * <p>
 * Nested data implementation only have to implement the abstract methods
 * (<method>Value0 etc.).
 * 
 * @see #end()
 * 
 * 
 */
public abstract class AbstractDataReader implements DataReader {

	/**
	 * Current value reader state.
	 */
	DataStreamState state;

	/**
	 * Create a new instance.
	 */
	public AbstractDataReader() {
		// Each reader owns its own state, so the depth limit is read from the system property
		// once, when the reader is created.
		this.state = new DataStreamState();
	}

	@Override
	public final boolean hasMoreElements() throws IOException {
		// No state check is made here, so this may be called at any point. Any Throwable from the
		// implementation, including an Error, reaches the caller as an IOException.
		try {
			return hasMoreElements0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final boolean readBooleanValue() throws IOException {
		// The state check runs before the read. A misplaced call throws an unwrapped
		// IllegalStateException and consumes no input. The state is already advanced, so if
		// readBooleanValue0 fails, the value still counts as read.
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		boolean value;
		try {
			value = readBooleanValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		// A value read directly in the root completes the document, so end() runs once and any
		// later read throws IllegalStateException.
		checkEndOfData();
		return value;
	}

	@Override
	public final int readIntValue() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		int value;
		try {
			value = readIntValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
		return value;
	}

	@Override
	public final long readLongValue() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		long value;
		try {
			value = readLongValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
		return value;
	}

	@Override
	public final String readStringValue() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		String value;
		try {
			value = readStringValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
		return value;
	}

	@Override
	public final double readDoubleValue() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		double value;
		try {
			value = readDoubleValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
		return value;
	}

	@Override
	public final String readStringKey() throws IOException {
		// A key can never complete the document, so key reads skip the end-of-data check.
		this.state.checkAndUpdateState(DataStreamState.KEY_STRING);
		try {
			return readStringKey0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final int readIntKey() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.KEY_INT);
		try {
			return readIntKey0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void readArrayValueStart() throws IOException {
		// This pushes a new level. The document cannot end here; that is checked only when the
		// matching end is read.
		this.state.checkAndUpdateState(DataStreamState.VALUE_ARRAY);
		try {
			readArrayValueStart0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void readArrayValueEnd() throws IOException {
		// This throws when no collection is open or when the innermost one is a map.
		this.state.checkAndUpdateStateEndCollection(DataStreamState.VALUE_ARRAY);
		try {
			readArrayValueEnd0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		// Closing the outermost collection completes the document.
		checkEndOfData();
	}

	@Override
	public final void readMapValueStart() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_MAP);
		try {
			readMapValueStart0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void readMapValueEnd() throws IOException {
		// This also throws when a key was read without its value.
		this.state.checkAndUpdateStateEndCollection(DataStreamState.VALUE_MAP);
		try {
			readMapValueEnd0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void skipValue() throws IOException {
		// Inside a map, a skip is allowed only where a value is expected. No level is pushed, so
		// skipValue0 must consume a whole array or map in one call.
		this.state.checkSkipValue();

		try {
			skipValue0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	/**
	 * After having read the last data, call {@link #end()}.
	 * 
	 * @throws IOException
	 */
	private void checkEndOfData() throws IOException {
		if (this.state.checkAndUpdateStateEndOfData()) {
			// end() runs after the state has reached end-of-data, so a failing end() cannot be
			// retried through the state.
			end();
		}
	}

	/**
	 * Performs an operation after having read the last data.
	 * 
	 * @throws IOException
	 */
	public void end() throws IOException {

	}

	/**
	 * @throws Throwable
	 * @see DataReader#hasMoreElements()
	 */
	protected abstract boolean hasMoreElements0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readBooleanValue()
	 */
	protected abstract boolean readBooleanValue0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readIntValue()
	 */
	protected abstract int readIntValue0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readLongValue()
	 */
	protected abstract long readLongValue0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readDoubleValue()
	 */
	protected abstract double readDoubleValue0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readStringValue()
	 */
	protected abstract String readStringValue0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readStringKey()
	 */
	protected abstract String readStringKey0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readIntKey()
	 */
	protected abstract int readIntKey0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readArrayValueStart()
	 */
	protected abstract void readArrayValueStart0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readArrayValueEnd()
	 */
	protected abstract void readArrayValueEnd0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readMapValueStart()
	 */
	protected abstract void readMapValueStart0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#readMapValueEnd()
	 */
	protected abstract void readMapValueEnd0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataReader#skipValue()
	 */
	protected abstract void skipValue0() throws Throwable;
}
