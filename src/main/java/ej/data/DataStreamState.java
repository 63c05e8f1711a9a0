package ej.data;

/**
 * State of a nested data reader or writer. This class performs following checks
 * :
 * <ul>
 * <li>Values are read and written within a map, an array or a document,</li>
 * <li>Keys of a map are all of the same type,</li>
 * <li>Values are read and written in good order, relative to array and
 * map states </li>
 * </ul>
 * <p>
 * Note that this class is not thread safe.
 * <p>
 * The maximum reading depth can be defined by setting the system property
 * <i>ej.data.maxCollectionDepth</i>. The default value is 10.
 * 
 * 
 */
class DataStreamState {

	/**
	 * Default max depth.
	 */
	private static final int DEFAULT_MAX_COLLECTION_DEPTH = 10;
	/**
	 * The collections stack represented by bytes representing each collection state.
	 */
	private final byte[] collectionsStateStack;
	/**
	 * The current collection stack index.
	 */
	private int collectionsStateStackPtr;

	/**
	 * Item types passed to checkAndUpdateState. ARRAY, MAP and ROOT are also stored in the 3-bit
	 * type field.
	 */
	static final int KEY_INT = 0x00;
	static final int KEY_STRING = 0x01;
	static final int VALUE_BT = 0x02;
	static final int VALUE_ARRAY = 0x03;
	static final int VALUE_MAP = 0x04;
	static final int VALUE_ROOT = 0x5;

	/**
	 * Values for the 2-bit key-type field.
	 */
	static final int KEY_TYPE_NOT_SET = 0x00;
	static final int KEY_TYPE_INT = 0x01;
	static final int KEY_TYPE_STRING = 0x2;

	/*
	 * The next states of the collection reading
	 */
	static final int NEXT_IS_KEY_FALSE = 0x00;
	static final int NEXT_IS_KEY_TRUE = 0x1;

	/*
	 * Packed state bits: the type of the current collection, the expected type
	 * for the keys, and whether the next item is a key.
	 */
	private static final int TYPE_SIZE = 3;
	/**
	 * The byte layout is bits 0-2 for type, bits 3-4 for key type and bit 5 for next-is-key. Bits
	 * 6-7 stay clear, so the byte is non-negative and >>> after int promotion reads the same bits.
	 * Example: a new map expecting a key is 4 | 1 << 5 = 0x24.
	 */
	private static final int TYPE_OFFSET = 0;
	private static final int TYPE_MASK = (1 << TYPE_SIZE) - 1;

	private static final int KEY_TYPE_SIZE = 2;
	private static final int KEY_TYPE_MASK = (1 << KEY_TYPE_SIZE) - 1;
	private static final int KEY_TYPE_OFFSET = TYPE_OFFSET + TYPE_SIZE;

	private static final int NEXT_IS_KEY_SIZE = 1;
	private static final int NEXT_IS_KEY_MASK = (1 << NEXT_IS_KEY_SIZE) - 1;
	private static final int NEXT_IS_KEY_OFFSET = KEY_TYPE_OFFSET + KEY_TYPE_SIZE;

	/**
	 * Create a new instance with a stack of maximum depth read from the system
	 * property, or the default value.
	 */
	public DataStreamState() {
		// The array length is the maximum depth including the root at index 0. The default of 10
		// allows 9 nested collections. A deeper push throws ArrayIndexOutOfBoundsException. A
		// length of 0 fails just below, and a negative value throws NegativeArraySizeException.
		this.collectionsStateStack = new byte[Integer.getInteger("ej" + '.' + "data" + '.' + "maxCollectionDepth",
				DEFAULT_MAX_COLLECTION_DEPTH).intValue()];
		this.collectionsStateStack[this.collectionsStateStackPtr = 0] = initialize(VALUE_ROOT);
	}

	/*
	 * Deal with collections stack.
	 */
	/**
	 * Tells if we are in the {@code root} collection.
	 * 
	 * @return true if we are in the {@code root} collection.
	 */
	public boolean isRoot() {
		return this.collectionsStateStackPtr == 0;
	}

	public boolean isEOF() {
		// The pointer is -1 once the root's single item is complete.
		return this.collectionsStateStackPtr == -1;
	}

	public boolean isWithinCollection() {
		return this.collectionsStateStackPtr > 0;
	}

	public void push(byte newState) {
		// No bound check is made. Nesting past the array length throws
		// ArrayIndexOutOfBoundsException.
		this.collectionsStateStack[++this.collectionsStateStackPtr] = newState;
	}

	public void setCurrentState(byte newState) {
		this.collectionsStateStack[this.collectionsStateStackPtr] = newState;
	}

	public void pop() {
		// Callers pop only from a collection level or from the root.
		this.collectionsStateStackPtr--;
	}

	public byte getCurrentState() {
		int topIndex = this.collectionsStateStackPtr;
		if (topIndex >= 0) {
			return this.collectionsStateStack[topIndex];
		}
		// After end-of-data, every further item or skip is rejected here.
		throw new IllegalStateException();
	}

	/**
	 * Creates a collection state byte of the given type, with the next is key
	 * flag cleared and no key type set.
	 * 
	 * @param type
	 *            the collection type (VALUE_ARRAY, VALUE_MAP or VALUE_ROOT).
	 * 
	 * @return the collection state byte.
	 */
	public static byte initialize(int type) {
		byte result = 0;

		result = setNextIsKey(result, false);

		result = setType(result, type);

		result = setKeyType(result, KEY_TYPE_NOT_SET);

		return result;
	}

	/**
	 * Sets the next is key flag.
	 * 
	 * @param collectionState
	 *            the actual collection state
	 * @param nextIsKey
	 *            true to set key state.
	 * @return the collection state.
	 */
	public static byte setNextIsKey(byte collectionState, boolean nextIsKey) {
		// This clears the field before setting it, so the other fields keep their bits.
		return (byte) ((collectionState & (~(NEXT_IS_KEY_MASK << NEXT_IS_KEY_OFFSET)))
				| ((nextIsKey ? NEXT_IS_KEY_TRUE : NEXT_IS_KEY_FALSE) << NEXT_IS_KEY_OFFSET));
	}

	/**
	 * Sets the collection state type (VALUE_ARRAY/VALUE_MAP/VALUE_ROOT).
	 * 
	 * @param collectionState
	 *            the actual collection state
	 * @param type
	 *            the new collection state type
	 * @return the collection state.
	 */
	public static byte setType(byte collectionState, int type) {
		// The type must fit in 3 bits, or it would spill into the key-type bits.
		return (byte) ((collectionState & ~(TYPE_MASK << TYPE_OFFSET)) | (type << TYPE_OFFSET));
	}

	/**
	 * Sets the key type.
	 * 
	 * @param collectionState
	 *            the collection state to be set.
	 * @param keyType
	 *            the key type to be set.
	 * @return the collection state.
	 */
	public static byte setKeyType(byte collectionState, int keyType) {
		return (byte) ((collectionState & ~(KEY_TYPE_MASK << KEY_TYPE_OFFSET)) | (keyType << KEY_TYPE_OFFSET));
	}

	/**
	 * Gets the type of the given collection state.
	 * 
	 * @param collectionState
	 *            the actual collection state.
	 * @return the type of the collection.
	 */
	public static int getType(byte collectionState) {
		return (collectionState >>> TYPE_OFFSET) & (TYPE_MASK);
	}

	/**
	 * Gets the key type of the given collection state.
	 * 
	 * @param collectionState
	 *            the actual collection state.
	 * @return the key type of the collection (int,string or
	 *         indeterminate).
	 */
	public static int getKeyType(byte collectionState) {
		return (collectionState >>> KEY_TYPE_OFFSET) & (KEY_TYPE_MASK);
	}

	/**
	 * Returns the next is key flag .
	 * 
	 * @param collectionState
	 *            the actual collection state.
	 * @return true if the next item should be a key.
	 */
	public static boolean getNextIsKey(byte collectionState) {
		return ((collectionState >>> NEXT_IS_KEY_OFFSET) & (NEXT_IS_KEY_MASK)) == NEXT_IS_KEY_TRUE;
	}

	/**
	 * Update state relative to the input.
	 * 
	 * @param type
	 *            the data type
	 */
	public void checkAndUpdateState(int type) {
		byte collectionState = getCurrentState();

		int collectionType = getType(collectionState);
		// A map alternates strictly between key and value.
		if (collectionType == VALUE_MAP) {
			// We are in a map
			boolean nextIsKey = getNextIsKey(collectionState);
			if (nextIsKey) {

				boolean allowedKey = type == KEY_INT || type == KEY_STRING;
				if (!allowedKey) {
					throw new IllegalStateException();
				}
				int keyType = type == KEY_INT ? KEY_TYPE_INT : KEY_TYPE_STRING;
				if (getKeyType(collectionState) == KEY_TYPE_NOT_SET) {
					// First key
					collectionState = setKeyType(collectionState, keyType);
					setCurrentState(collectionState);
				} else if (getKeyType(collectionState) != keyType) {
					// It's not the same key type as the previous ones
					throw new IllegalStateException();

				}
			} else {
				// Must be a value
				boolean allowedValue = type != KEY_INT && type != KEY_STRING;
				if (!allowedValue) {
					throw new IllegalStateException();
				}

			}
			// The flag toggles after a key and after a value. A collection used as a map value
			// flips the parent before the push, so the parent expects a key once the child ends.
			collectionState = setNextIsKey(collectionState, !nextIsKey);
			setCurrentState(collectionState);

		} else if (collectionType == VALUE_ARRAY || collectionType == VALUE_ROOT) {
			// Arrays and the root accept any item except a key.
			boolean allowedValue = type != KEY_INT && type != KEY_STRING;
			if (!allowedValue) {
				throw new IllegalStateException();
			}
		} else {
			// Only ARRAY, MAP and ROOT are ever stored as a level type.
			throw new AssertionError();
		}

		// We are now in the new collection if any
		if (type == VALUE_MAP || type == VALUE_ARRAY) {
			// create new collection
			byte nextCollectionState = initialize(type);
			// Because a new map expects a key, an empty map can be closed at once.
			if (type == VALUE_MAP) {
				// A key must be given after starting a map
				nextCollectionState = setNextIsKey(nextCollectionState, true);
			}
			// The push comes after the parent's state is saved, so the child becomes the current
			// level.
			push(nextCollectionState);
		}
	}

	/**
	 * Update state relative to the end of a collection.
	 * 
	 * @param endType
	 *            {@link #VALUE_ARRAY} or {@link #VALUE_MAP}.
	 */
	public void checkAndUpdateStateEndCollection(int endType) {
		// The root cannot be closed as a collection.
		if (isWithinCollection()) {

			byte collectionState = getCurrentState();
			if (getType(collectionState) != endType) {
				throw new IllegalStateException();
			}

			if (endType == VALUE_MAP) {
				boolean nextIsKey = getNextIsKey(collectionState);
				// A key without its value leaves the flag false.
				if (!nextIsKey) {
					throw new IllegalStateException();
				}
			}
			pop();
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Update state relative to the end of data.
	 * 
	 * @return {@code true} if the end of the data is reached.
	 */
	public boolean checkAndUpdateStateEndOfData() {
		// The root is current only after a whole top-level item. Popping to -1 makes the state
		// end-of-data.
		if (isRoot()) {
			pop();
			return true;
		}
		return false;
	}

	/**
	 * Checks that a value can be skipped from its state.
	 */
	public void checkSkipValue() {
		byte collectionState = getCurrentState();
		int collectionType = getType(collectionState);
		// Arrays and the root need no check. At end-of-data, getCurrentState has already thrown.
		if (collectionType == VALUE_MAP) {
			// We are in a map
			boolean nextIsKey = getNextIsKey(collectionState);
			if (nextIsKey) {
				throw new IllegalStateException();
			}
			// A skipped item counts as the map's value.
			collectionState = setNextIsKey(collectionState, !nextIsKey);
			setCurrentState(collectionState);
		}
	}
}
