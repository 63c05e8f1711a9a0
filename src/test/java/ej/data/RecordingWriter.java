/*
 * Records each accepted item as a string token in items, one hook per kind of item, and joins them
 * with single spaces in text() so that TokenReader can read the result back. It offers both base
 * constructors, with and without a Flushable to be flushed when a document completes.
 */
package ej.data;

import java.io.Flushable;
import java.util.ArrayList;
import java.util.List;

/**
 * Writer that records each item as a token: values and keys as their text,
 * and <code>[</code>, <code>]</code>, <code>{</code>, <code>}</code> for the
 * starts and ends of arrays and maps.
 */
class RecordingWriter extends AbstractDataWriter {

	/**
	 * The tokens written, in the order of the calls.
	 */
	final List<String> items = new ArrayList<>();

	/**
	 * No flush target; a document still completes, as completesWithoutFlushable shows.
	 */
	RecordingWriter() {
		super();
	}

	RecordingWriter(Flushable flushable) {
		super(flushable);
	}

	@Override
	protected void writeBooleanValue0(boolean value) throws Throwable {
		// Hooks may throw anything; the base class turns a failure into an IOException with it as
		// cause.
		this.items.add(String.valueOf(value));
	}

	@Override
	protected void writeIntValue0(int value) throws Throwable {
		this.items.add(String.valueOf(value));
	}

	@Override
	protected void writeLongValue0(long value) throws Throwable {
		this.items.add(String.valueOf(value));
	}

	@Override
	protected void writeDoubleValue0(double value) throws Throwable {
		this.items.add(String.valueOf(value));
	}

	@Override
	protected void writeStringValue0(String value) throws Throwable {
		this.items.add(value);
	}

	@Override
	protected void writeIntKey0(int key) throws Throwable {
		this.items.add(String.valueOf(key));
	}

	@Override
	protected void writeStringKey0(String key) throws Throwable {
		this.items.add(key);
	}

	@Override
	protected void writeArrayValueStart0() throws Throwable {
		this.items.add("[");
	}

	@Override
	protected void writeArrayValueEnd0() throws Throwable {
		this.items.add("]");
	}

	@Override
	protected void writeMapValueStart0() throws Throwable {
		this.items.add("{");
	}

	@Override
	protected void writeMapValueEnd0() throws Throwable {
		this.items.add("}");
	}

	/**
	 * Gets the tokens written, separated by spaces.
	 */
	String text() {
		// Single spaces between tokens match TokenReader's split on one space; an empty list gives
		// an empty string.
		return String.join(" ", this.items);
	}
}
