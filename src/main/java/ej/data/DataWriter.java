package ej.data;

import java.io.IOException;

/**
 * Writer of nested data: values, arrays and maps, written one item at a time
 * in the order of the document.
 * <p>
 * A document holds a single top-level item. Keys are written only within a
 * map, where a key and its value alternate, and all the keys of a map are of
 * the same type. A call that does not fit the order of the document throws an
 * {@link IllegalStateException}.
 * <p>
 * The maximum nesting depth can be defined by setting the system property
 * <i>ej.data.maxCollectionDepth</i>. The default value is 10.
 * 
 * @see AbstractDataWriter
 */
public interface DataWriter {

	/**
	 * Writes a boolean value.
	 * 
	 * @param value
	 *            the value to write.
	 * @throws IOException
	 *             if the value cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeBooleanValue(boolean value) throws IOException;

	/**
	 * Writes an int value.
	 * 
	 * @param value
	 *            the value to write.
	 * @throws IOException
	 *             if the value cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeIntValue(int value) throws IOException;

	/**
	 * Writes a long value.
	 * 
	 * @param value
	 *            the value to write.
	 * @throws IOException
	 *             if the value cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeLongValue(long value) throws IOException;

	/**
	 * Writes a double value.
	 * 
	 * @param value
	 *            the value to write.
	 * @throws IOException
	 *             if the value cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeDoubleValue(double value) throws IOException;

	/**
	 * Writes a String value.
	 * 
	 * @param value
	 *            the value to write.
	 * @throws IOException
	 *             if the value cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeStringValue(String value) throws IOException;

	/**
	 * Writes a String key of the current map.
	 * 
	 * @param key
	 *            the key to write.
	 * @throws IOException
	 *             if the key cannot be written.
	 * @throws IllegalStateException
	 *             if a key is not expected here, or if the keys of the map
	 *             are int keys.
	 */
	void writeStringKey(String key) throws IOException;

	/**
	 * Writes an int key of the current map.
	 * 
	 * @param key
	 *            the key to write.
	 * @throws IOException
	 *             if the key cannot be written.
	 * @throws IllegalStateException
	 *             if a key is not expected here, or if the keys of the map
	 *             are String keys.
	 */
	void writeIntKey(int key) throws IOException;

	/**
	 * Writes the start of an array value.
	 * 
	 * @throws IOException
	 *             if the start cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeArrayValueStart() throws IOException;

	/**
	 * Writes the end of the current array.
	 * 
	 * @throws IOException
	 *             if the end cannot be written.
	 * @throws IllegalStateException
	 *             if the current collection is not an array.
	 */
	void writeArrayValueEnd() throws IOException;

	/**
	 * Writes the start of a map value.
	 * 
	 * @throws IOException
	 *             if the start cannot be written.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void writeMapValueStart() throws IOException;

	/**
	 * Writes the end of the current map.
	 * 
	 * @throws IOException
	 *             if the end cannot be written.
	 * @throws IllegalStateException
	 *             if the current collection is not a map, or if the value of
	 *             its last key has not been written.
	 */
	void writeMapValueEnd() throws IOException;
}
