/*
 * Checks through RecordingWriter and TokenReader that the first key of a map fixes the key type
 * for the rest of that map. It also checks that the nesting limit comes from the
 * ej.data.maxCollectionDepth property, read when a writer or reader is created.
 */
package ej.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

/**
 * Tests of the rules of {@link DataStreamState}, through the writer and the
 * reader.
 */
public class DataStreamStateTest {

	private static final String MAX_DEPTH_PROPERTY = "ej.data.maxCollectionDepth";

	@Test
	public void keysOfMapAreAllOfOneType() throws IOException {
		RecordingWriter intFirst = new RecordingWriter();
		intFirst.writeMapValueStart();
		intFirst.writeIntKey(1);
		intFirst.writeIntValue(5);
		// The int key chosen first fixes the map's key type, so a later String key is refused; the
		// next block checks the reverse.
		assertThrows(IllegalStateException.class, () -> intFirst.writeStringKey("x"));

		RecordingWriter stringFirst = new RecordingWriter();
		stringFirst.writeMapValueStart();
		stringFirst.writeStringKey("x");
		stringFirst.writeIntValue(5);
		assertThrows(IllegalStateException.class, () -> stringFirst.writeIntKey(1));

		// The reader keeps the same rule while reading "{ 1 5 x 6 }".
		TokenReader intFirstReader = new TokenReader("{ 1 5 x 6 }");
		intFirstReader.readMapValueStart();
		intFirstReader.readIntKey();
		intFirstReader.readIntValue();
		assertThrows(IllegalStateException.class, intFirstReader::readStringKey);

		TokenReader stringFirstReader = new TokenReader("{ x 5 1 6 }");
		stringFirstReader.readMapValueStart();
		stringFirstReader.readStringKey();
		stringFirstReader.readIntValue();
		assertThrows(IllegalStateException.class, stringFirstReader::readIntKey);

		RecordingWriter intKeys = new RecordingWriter();
		intKeys.writeMapValueStart();
		intKeys.writeIntKey(1);
		intKeys.writeIntValue(5);
		intKeys.writeIntKey(2);
		intKeys.writeIntValue(6);
		intKeys.writeMapValueEnd();
		assertEquals("{ 1 5 2 6 }", intKeys.text());
	}

	@Test
	public void defaultDepthAllowsNineNestedCollections() throws IOException {
		RecordingWriter writer = new RecordingWriter();
		for (int i = 0; i < 9; i++) {
			writer.writeArrayValueStart();
		}
		// With the default of 10, nine nested starts succeed and a tenth collection start fails
		// with ArrayIndexOutOfBoundsException.
		assertThrows(ArrayIndexOutOfBoundsException.class, writer::writeMapValueStart);
	}

	@Test
	public void depthIsReadFromSystemPropertyAtCreation() throws IOException {
		TokenReader reader;
		System.setProperty(MAX_DEPTH_PROPERTY, "3");
		try {
			reader = new TokenReader("[ [ [");
		} finally {
			// Cleared right after creation so other tests see the default; the limit 3 still
			// applies afterwards, so two starts pass and the third fails.
			System.clearProperty(MAX_DEPTH_PROPERTY);
		}
		reader.readArrayValueStart();
		reader.readArrayValueStart();
		assertThrows(ArrayIndexOutOfBoundsException.class, reader::readArrayValueStart);
	}
}
