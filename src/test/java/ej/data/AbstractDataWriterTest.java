/*
 * Drives AbstractDataWriter through RecordingWriter, whose tokens show which hooks ran and in what
 * order. The tests cover the accepted order of items and the IllegalStateException for misplaced
 * calls. They also cover the wrapping of a hook failure into an IOException that keeps the
 * original as cause, and the single flush when the top-level item completes.
 */
package ej.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

/**
 * Tests of {@link AbstractDataWriter}.
 */
public class AbstractDataWriterTest {

	@Test
	public void writesItemsInCallersOrder() throws IOException {
		RecordingWriter writer = new RecordingWriter();
		writer.writeMapValueStart();
		writer.writeStringKey("a");
		writer.writeBooleanValue(true);
		writer.writeStringKey("b");
		writer.writeArrayValueStart();
		writer.writeIntValue(1);
		writer.writeLongValue(2L);
		writer.writeDoubleValue(3.5);
		writer.writeStringValue("s");
		writer.writeArrayValueEnd();
		writer.writeStringKey("c");
		writer.writeMapValueStart();
		writer.writeIntKey(1);
		writer.writeIntValue(2);
		writer.writeMapValueEnd();
		writer.writeMapValueEnd();
		// One token per accepted call, in call order, with nesting shown only by the bracket
		// tokens.
		assertEquals("{ a true b [ 1 2 3.5 s ] c { 1 2 } }", writer.text());
	}

	@Test
	public void misplacedCallsThrowIllegalStateException() throws IOException {
		RecordingWriter topLevel = new RecordingWriter();
		// At the top level no map is open, so keys and collection ends are refused.
		assertThrows(IllegalStateException.class, () -> topLevel.writeStringKey("a"));
		assertThrows(IllegalStateException.class, topLevel::writeArrayValueEnd);
		assertThrows(IllegalStateException.class, topLevel::writeMapValueEnd);

		RecordingWriter array = new RecordingWriter();
		array.writeArrayValueStart();
		assertThrows(IllegalStateException.class, () -> array.writeIntKey(1));
		assertThrows(IllegalStateException.class, array::writeMapValueEnd);

		RecordingWriter map = new RecordingWriter();
		map.writeMapValueStart();
		assertThrows(IllegalStateException.class, () -> map.writeIntValue(1));
		assertThrows(IllegalStateException.class, map::writeArrayValueEnd);
		map.writeStringKey("a");
		// After a key its value is due, so another key or the map end is refused.
		assertThrows(IllegalStateException.class, () -> map.writeStringKey("b"));
		assertThrows(IllegalStateException.class, map::writeMapValueEnd);

		RecordingWriter complete = new RecordingWriter();
		complete.writeIntValue(1);
		// A single top-level value completes the document, after which nothing more is accepted.
		assertThrows(IllegalStateException.class, () -> complete.writeIntValue(2));
		assertThrows(IllegalStateException.class, complete::writeArrayValueStart);
		assertThrows(IllegalStateException.class, complete::writeArrayValueEnd);
		// Refused calls reach no hook: only the two accepted calls on map were recorded.
		assertEquals("{ a", map.text());
	}

	@Test
	public void failureOfImplementationReachesCallerAsIOException() {
		RuntimeException failure = new RuntimeException();
		RecordingWriter writer = new RecordingWriter() {
			@Override
			protected void writeStringValue0(String value) {
				throw failure;
			}
		};
		IOException e = assertThrows(IOException.class, () -> writer.writeStringValue("s"));
		// assertSame shows that the very exception thrown by the hook is kept as cause.
		assertSame(failure, e.getCause());
	}

	@Test
	public void flushesOnceWhenDocumentCompletes() throws IOException {
		// An array, so the lambda can change the count.
		int[] flushes = new int[1];
		RecordingWriter writer = new RecordingWriter(() -> flushes[0]++);
		writer.writeArrayValueStart();
		writer.writeMapValueStart();
		writer.writeMapValueEnd();
		writer.writeIntValue(1);
		// Closing the nested map and writing a value inside the array do not flush.
		assertEquals(0, flushes[0]);
		writer.writeArrayValueEnd();
		assertEquals(1, flushes[0]);

		RecordingWriter value = new RecordingWriter(() -> flushes[0]++);
		value.writeStringValue("s");
		// The counter is shared, so 2 means the lone value flushed once on its own.
		assertEquals(2, flushes[0]);
	}

	@Test
	public void completesWithoutFlushable() throws IOException {
		RecordingWriter writer = new RecordingWriter();
		writer.writeArrayValueStart();
		writer.writeArrayValueEnd();
		assertEquals("[ ]", writer.text());
	}
}
