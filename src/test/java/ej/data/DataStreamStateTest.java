package ej.data;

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
	public void defaultDepthAllowsNineNestedCollections() throws IOException {
		RecordingWriter writer = new RecordingWriter();
		for (int i = 0; i < 9; i++) {
			writer.writeArrayValueStart();
		}
		assertThrows(ArrayIndexOutOfBoundsException.class, writer::writeMapValueStart);
	}

	@Test
	public void depthIsReadFromSystemPropertyAtCreation() throws IOException {
		TokenReader reader;
		System.setProperty(MAX_DEPTH_PROPERTY, "3");
		try {
			reader = new TokenReader("[ [ [");
		} finally {
			System.clearProperty(MAX_DEPTH_PROPERTY);
		}
		reader.readArrayValueStart();
		reader.readArrayValueStart();
		assertThrows(ArrayIndexOutOfBoundsException.class, reader::readArrayValueStart);
	}
}
