package ej.data;

import java.io.IOException;

/**
 * Reader of nested data: values, arrays and maps, read one item at a time in
 * the order of the document.
 * <p>
 * A document holds a single top-level item. Keys are read only within a map,
 * where a key and its value alternate, and all the keys of a map are of the
 * same type. A call that does not fit the order of the document throws an
 * {@link IllegalStateException}.
 * <p>
 * The maximum nesting depth can be defined by setting the system property
 * <i>ej.data.maxCollectionDepth</i>. The default value is 10.
 * 
 * @see AbstractDataReader
 */
public interface DataReader {

	/**
	 * Tells if there are more elements to read.
	 * 
	 * @return true if there are more elements to read.
	 * @throws IOException
	 *             if the underlying data cannot be read.
	 */
	boolean hasMoreElements() throws IOException;

	/**
	 * Reads a boolean value.
	 * 
	 * @return the value read.
	 * @throws IOException
	 *             if the value cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	boolean readBooleanValue() throws IOException;

	/**
	 * Reads an int value.
	 * 
	 * @return the value read.
	 * @throws IOException
	 *             if the value cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	int readIntValue() throws IOException;

	/**
	 * Reads a long value.
	 * 
	 * @return the value read.
	 * @throws IOException
	 *             if the value cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	long readLongValue() throws IOException;

	/**
	 * Reads a double value.
	 * 
	 * @return the value read.
	 * @throws IOException
	 *             if the value cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	double readDoubleValue() throws IOException;

	/**
	 * Reads a String value.
	 * 
	 * @return the value read.
	 * @throws IOException
	 *             if the value cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	String readStringValue() throws IOException;

	/**
	 * Reads a String key of the current map.
	 * 
	 * @return the key read.
	 * @throws IOException
	 *             if the key cannot be read.
	 * @throws IllegalStateException
	 *             if a key is not expected here, or if the keys of the map
	 *             are int keys.
	 */
	String readStringKey() throws IOException;

	/**
	 * Reads an int key of the current map.
	 * 
	 * @return the key read.
	 * @throws IOException
	 *             if the key cannot be read.
	 * @throws IllegalStateException
	 *             if a key is not expected here, or if the keys of the map
	 *             are String keys.
	 */
	int readIntKey() throws IOException;

	/**
	 * Reads the start of an array value.
	 * 
	 * @throws IOException
	 *             if the start cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void readArrayValueStart() throws IOException;

	/**
	 * Reads the end of the current array.
	 * 
	 * @throws IOException
	 *             if the end cannot be read.
	 * @throws IllegalStateException
	 *             if the current collection is not an array.
	 */
	void readArrayValueEnd() throws IOException;

	/**
	 * Reads the start of a map value.
	 * 
	 * @throws IOException
	 *             if the start cannot be read.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void readMapValueStart() throws IOException;

	/**
	 * Reads the end of the current map.
	 * 
	 * @throws IOException
	 *             if the end cannot be read.
	 * @throws IllegalStateException
	 *             if the current collection is not a map, or if the value of
	 *             its last key has not been read.
	 */
	void readMapValueEnd() throws IOException;

	/**
	 * Skips the next value, with all its content if it is an array or a map.
	 * 
	 * @throws IOException
	 *             if the value cannot be skipped.
	 * @throws IllegalStateException
	 *             if a value is not expected here.
	 */
	void skipValue() throws IOException;
}
