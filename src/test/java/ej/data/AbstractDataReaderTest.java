/*
 * Drives AbstractDataReader through TokenReader over fixed token strings. The tests check that
 * reads follow document order, that misplaced calls throw IllegalStateException without consuming
 * input, and that hook failures arrive as IOException. They also check that skipValue consumes
 * whole values and that end() runs once, when the top-level item completes.
 */
package ej.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * Tests of {@link AbstractDataReader}.
 */
public class AbstractDataReaderTest {

	@Test
	public void readsItemsInDocumentOrder() throws IOException {
		TokenReader reader = new TokenReader("{ a true b [ 1 2 3.5 s ] c { 1 2 } }");
		reader.readMapValueStart();
		assertEquals("a", reader.readStringKey());
		assertTrue(reader.readBooleanValue());
		assertEquals("b", reader.readStringKey());
		reader.readArrayValueStart();
		assertEquals(1, reader.readIntValue());
		// The token "2" is read as a long here, since each hook just parses the next token.
		assertEquals(2L, reader.readLongValue());
		assertEquals(3.5, reader.readDoubleValue(), 0);
		assertEquals("s", reader.readStringValue());
		assertFalse(reader.hasMoreElements());
		reader.readArrayValueEnd();
		assertEquals("c", reader.readStringKey());
		reader.readMapValueStart();
		assertEquals(1, reader.readIntKey());
		assertEquals(2, reader.readIntValue());
		reader.readMapValueEnd();
		// Closing the inner map does not count; only the top-level end triggers end().
		assertEquals(0, reader.ends);
		reader.readMapValueEnd();
		assertEquals(1, reader.ends);
		assertFalse(reader.hasMoreElements());
	}

	@Test
	public void misplacedCallsThrowIllegalStateException() throws IOException {
		TokenReader map = new TokenReader("{ 1 2 }");
		map.readMapValueStart();
		assertThrows(IllegalStateException.class, map::readIntValue);
		// The refused value read consumed nothing, so the key "1" is still next.
		assertTrue(map.hasMoreElements());
		assertEquals(1, map.readIntKey());
		assertThrows(IllegalStateException.class, map::readMapValueEnd);
		assertEquals(2, map.readIntValue());
		map.readMapValueEnd();
		// With the top-level map closed the document is complete, and any further item is refused.
		assertThrows(IllegalStateException.class, map::readMapValueStart);
		assertThrows(IllegalStateException.class, map::readMapValueEnd);
		assertEquals(1, map.ends);
	}

	@Test
	public void failureOfImplementationReachesCallerAsIOException() {
		TokenReader reader = new TokenReader("x");
		IOException e = assertThrows(IOException.class, reader::readIntValue);
		// Integer.parseInt throws NumberFormatException for "x", which becomes the cause.
		assertEquals(NumberFormatException.class, e.getCause().getClass());
	}

	@Test
	public void skipsValuesInArrayAndMap() throws IOException {
		TokenReader reader = new TokenReader("[ 1 { a [ 2 ] b 3 } 4 ]");
		reader.readArrayValueStart();
		reader.skipValue();
		reader.readMapValueStart();
		// Right after a map start a key is expected, so skipping a value is refused.
		assertThrows(IllegalStateException.class, reader::skipValue);
		assertEquals("a", reader.readStringKey());
		reader.skipValue();
		assertEquals("b", reader.readStringKey());
		assertEquals(3, reader.readIntValue());
		reader.readMapValueEnd();
		reader.skipValue();
		reader.readArrayValueEnd();
		assertEquals(1, reader.ends);
	}

	@Test
	public void skipAtTopLevelCompletesDocument() throws IOException {
		TokenReader reader = new TokenReader("[ 1 [ 2 ] ]");
		// Skipping the whole top-level array completes the document, so end() runs once.
		reader.skipValue();
		assertEquals(1, reader.ends);
		assertThrows(IllegalStateException.class, reader::skipValue);
	}
}
