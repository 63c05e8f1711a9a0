package ej.data;

import java.io.Flushable;
import java.io.IOException;

/**
 * Optional abstract implementation of {@link DataWriter}.
 * <p>
 * This class performs state checks like
 * {@link #writeBooleanValue(boolean) writeBooleanValue} can be called only
 * within an collection.
 * <p>
 * Nested data implementations only have to implement the abstract methods
 * (<method>Value0 etc).
 * 
 * @see #end()
 * 
 * 
 */
public abstract class AbstractDataWriter implements DataWriter {

	/**
	 * Defines the way to flush which is performed when closing the writer.
	 */
	protected final Flushable flushable;

	/**
	 * Current value writer state.
	 */
	protected final DataStreamState state;

	/**
	 * Creates a new instance.
	 */
	public AbstractDataWriter() {
		// With no Flushable, end() does nothing once the document is complete.
		this(null);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param flushable
	 *            used to flush at the end of the document.
	 */
	public AbstractDataWriter(Flushable flushable) {
		this.state = new DataStreamState();
		// May be null.
		this.flushable = flushable;
	}

	@Override
	public final void writeBooleanValue(boolean value) throws IOException {
		// The state check runs before anything is written. A misplaced call throws an unwrapped
		// IllegalStateException. If writeBooleanValue0 fails, the state still counts the value as
		// written.
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		try {
			writeBooleanValue0(value);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		// A value written directly in the root completes the document and triggers end(), so only
		// one top-level value can ever be written.
		checkEndOfData();
	}

	@Override
	public final void writeIntValue(int value) throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		try {
			writeIntValue0(value);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void writeLongValue(long value) throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		try {
			writeLongValue0(value);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void writeDoubleValue(double value) throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		try {
			writeDoubleValue0(value);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void writeStringValue(String value) throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_BT);
		try {
			writeStringValue0(value);
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void writeStringKey(String key) throws IOException {
		// The first key of a map fixes its key type. A later key of the other type throws
		// IllegalStateException.
		this.state.checkAndUpdateState(DataStreamState.KEY_STRING);
		try {
			writeStringKey0(key);
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void writeIntKey(int key) throws IOException {
		this.state.checkAndUpdateState(DataStreamState.KEY_INT);
		try {
			writeIntKey0(key);
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void writeArrayValueStart() throws IOException {
		// This pushes a new level. Completion is checked only at the matching end call.
		this.state.checkAndUpdateState(DataStreamState.VALUE_ARRAY);
		try {
			writeArrayValueStart0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void writeArrayValueEnd() throws IOException {
		// This throws when no collection is open or when the innermost one is a map.
		this.state.checkAndUpdateStateEndCollection(DataStreamState.VALUE_ARRAY);
		try {
			writeArrayValueEnd0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	@Override
	public final void writeMapValueStart() throws IOException {
		this.state.checkAndUpdateState(DataStreamState.VALUE_MAP);
		try {
			writeMapValueStart0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}

	@Override
	public final void writeMapValueEnd() throws IOException {
		// This also throws when a key was written without its value.
		this.state.checkAndUpdateStateEndCollection(DataStreamState.VALUE_MAP);
		try {
			writeMapValueEnd0();
		} catch (Throwable e) {
			throw new IOException(e);
		}
		checkEndOfData();
	}

	/**
	 * After having written the last data, call {@link #end()}.
	 * 
	 * @throws IOException
	 */
	private void checkEndOfData() throws IOException {
		if (this.state.checkAndUpdateStateEndOfData()) {
			// end() runs at most once, because the state is at end-of-data after this and every
			// later call fails its state check.
			end();
		}
	}

	/**
	 * Performs an operation after having written the last data.
	 * <p>
	 * Default behavior is to flush if a {@link Flushable} has been set at the
	 * initialization.
	 */
	protected void end() throws IOException {
		// The flush happens only after the final value or collection end of the document, not
		// after every write.
		if (this.flushable != null) {
			this.flushable.flush();
		}
	}

	/**
	 * @throws Throwable
	 * @see DataWriter#writeBooleanValue(boolean)
	 */
	protected abstract void writeBooleanValue0(boolean value) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeIntValue(int)
	 */
	protected abstract void writeIntValue0(int value) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeLongValue(long)
	 */
	protected abstract void writeLongValue0(long value) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeDoubleValue(double)
	 */
	protected abstract void writeDoubleValue0(double value) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeStringValue(String)
	 */
	protected abstract void writeStringValue0(String value) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeIntKey(int)
	 */
	protected abstract void writeIntKey0(int key) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeStringKey(String)
	 */
	protected abstract void writeStringKey0(String key) throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeArrayValueStart()
	 */
	protected abstract void writeArrayValueStart0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeArrayValueEnd()
	 */
	protected abstract void writeArrayValueEnd0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeMapValueStart()
	 */
	protected abstract void writeMapValueStart0() throws Throwable;

	/**
	 * @throws Throwable
	 * @see DataWriter#writeMapValueEnd()
	 */
	protected abstract void writeMapValueEnd0() throws Throwable;

}
