package com.welrotec.osmosis.hexparse;

import com.welrotec.osmosis.hexparse.exception.BERTLVexception;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of a BER-TLV (ISO 7816-4) node. It can also consist of
 * several others nodes (children) in case it is not a primitive type.
 * 
 */
public class BERTLV implements Cloneable {
	
	/**
	 * Bit mask used to verify that a Tag is defined on more than one byte
	 */
	public final static String MASK_EXTENDED_TAG = "1F";
	
	/**
	 * Bit mask used on a byte of a Tag in order to verify if there is a
	 * following byte. 
	 */
	public final static String MASK_EXTENDED_TAG_SUBSEQUENT_BYTE = "80";
	
	/**
	 * Bit mask used on the first byte of a Tag to verify if the Tag is primitive or constructed.
	 */
	public final static String MASK_PRIMITIVE_TYPE = "20";
	
	/**
	 * Bit mask used on the first byte of the Length field to verify if it
	 * is coded on several bytes. 
	 */
	public final static String MASK_EXTENDED_LENGTH = "80";
	
	/**
	 * Any string of one or more pairs of hexadecimal characters.
	 */	
	public final static String NONEMPTY_HEX_STRING = "(\\p{XDigit}\\p{XDigit})+";
	
	/**
	 * Any string of zero or more pairs of hexadecimal characters.
	 */
	public final static String HEX_STRING = "(\\p{XDigit}\\p{XDigit})*";
	
	/**
	 * _Value is used only by primitive nodes and _Children only by constructed ones. The tag
	 * decides which applies, so the tag must be set before the value.
	 */
	protected String _Tag;
	protected String _Value;
	protected List<BERTLV> _Children;
	
	/**
	 * Returns the TLV Tag value.
	 *  
	 * @return - TLV Tag value.
	 */
	public String getTag() {
		return _Tag;
	}
	
	/**
	 * Sets the Tag of the TLV node.
	 * 
	 * @param tag - Tag of the TLV node.
	 * 
	 * @throws BERTLVexception in case the specified tag is not valid.
	 */
	private void setTag(String tag) throws BERTLVexception {
		if(!BERTLV.isTagValid(tag)) {
			throw new BERTLVexception(BERTLVexception.INVALID_TAG);
		}
		_Tag = tag;
	}
	
	/**
	 * Returns the Length of the Value field of the TLV node.
	 * 
	 * @return Length of the Value of the TLV node.
	 * 
	 * @throws BERTLVexception if the length is invalid
	 */
	public String getLength() throws BERTLVexception {
		// Two hex characters make one byte: a 300-character value is 150 bytes and yields "8196".
		return BERTLV.int2tlvLength(getValue().length() >> 1);
	}
	
	/**
	 * Returns the Value field of the TLV node. Since there can be another
	 * TLV encoded inside the value, this method returns a BER-TLV string.
	 * 
	 * @return Value of the TLV node.
	 */
	public String getValue() {
		// Constructed nodes rebuild their value from the children on every call, so changes to a
		// child show up here.
		if( this.isPrimitive() ) {
			return this._Value;
		} else {
			String result = "";
			try {
				for ( BERTLV bertlv : getChildren() ) {
					result += bertlv.toString();
				}
			} catch (BERTLVexception e) {
				// The value built so far is returned
			}
			return result;
		}
	}

	/**
	 * Sets the BER-TLV Value of the TLV node.
	 * 
	 * @param value - BER-TLV Value of the TLV node.
	 * 
	 * @throws BERTLVexception if the value is invalid
	 */
	public void setValue(String value) throws BERTLVexception {
		// The empty string is accepted and gives a zero-length value.
		if( ! value.matches(BERTLV.HEX_STRING) ) {
			throw new BERTLVexception(BERTLVexception.INVALID_STRING);
		} else if(value.length() >= 128 * 1024) {
			throw new BERTLVexception(BERTLVexception.WRONG_LENGTH);
		} else if(this.isPrimitive()) {
			this._Value = value;
		} else {
			// A constructed value must itself parse as a sequence of TLVs, and those children
			// replace any previous ones.
			this._Children = BERTLV.parseMultiple(value);
		}
	}

	/**
	 * Returns the list of children TLVs.
	 * 
	 * @return List of children BER-TLVs.
	 * 
	 * @throws BERTLVexception if the node is not a constructed TLV.
	 */
	public List<BERTLV> getChildren() throws BERTLVexception {
		if(!isPrimitive()) {
			return this._Children;
		} else {
			throw new BERTLVexception(BERTLVexception.CONSTRUCTED_TLV_ONLY);
		}
	}
	
	/**
	 * Implements an ISO 7816-4 BER-TLV node. 
	 * 
	 * @param tag - BER-TLV Tag value.
	 * @param value - BER-TLV Value.
	 *  
	 * @throws BERTLVexception if the tag or value is invalid.
	 */
	public BERTLV(String tag, String value) throws BERTLVexception {
		// The tag goes first because setValue uses it to decide whether to store or parse the
		// value.
		this.setTag(tag);
		this.setValue(value);
	}
	
	/**
	 * Implements an ISO 7816-4 BER-TLV node. 
	 * 
	 * @param tag - BER-TLV Tag value.
	 *  
	 * @throws BERTLVexception - if the tag is invalid
	 */
	public BERTLV(String tag) throws BERTLVexception {
		this.setTag(tag);
		// A constructed node created this way starts with an empty child list.
		this.setValue("");
	}

	/**
	 * Returns the BER-TLV encoding of the node.
	 * 
	 * @return 
	 * - BER-TLV string representing the TLV.
	 * - Empty string if the Length field cannot be encoded.
	 */
	public String toString() {
		String result = "";
		try {
			result += this.getTag();
			result += this.getLength();
			result += this.getValue();
		} catch( BERTLVexception e ) {
			// If any part fails, the pieces already appended are dropped, so the result is all or
			// nothing.
			result = "";
		}
		return result;
	}

	/**
	 * Checks whether the current TLV element is of primitive type or not.
	 * 
	 * @return 
	 * - <code>true</code> if the TLV is of primitive type.
	 * - <code>false</code> if the TLV is not of primitive type.
	 */
	public boolean isPrimitive() {
		boolean result = true;
		try {
			result = isTagPrimitive(this.getTag());
		} catch (BERTLVexception e) {
			// A tag that fails validation is reported as primitive.
			result = true;
		}
		return result;
	}
    
	/**
	 * Performs a deep copy of the BER-TLV node. If it is a constructed
	 * BER-TLV then it will clone every child node.
	 * 
	 * @return Cloned BER-TLV node (can be primitive or constructed).
	 */
    @SuppressWarnings("finally")
	public BERTLV clone() {
        BERTLV result = null;

        try {
            result = (BERTLV) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        } finally {
            // super.clone copies only the list reference, so constructed nodes get a new list of
            // cloned children. Primitive nodes share the value string, which cannot change.
            if( !this.isPrimitive() ) {
            	LinkedList<BERTLV> children = new LinkedList<BERTLV>();
            	for (BERTLV bertlv : this._Children) {
            		children.add(bertlv.clone());
            	}
            	result._Children = children;
            }
        }
        return result;
    }
    
	/**
	 * Performs a logical AND operation between two hexadecimal strings.
	 * 
	 * @param hexString1 - First Hex string to be compared.
	 * @param hexString2 - Second Hex string to be compared.
	 *  
	 * @throws BERTLVexception if the string is invalid.
	 * 
	 * @return Result of the logical AND operation between the two strings.
	 */
	public static String andHexString(String hexString1, String hexString2) throws BERTLVexception {
		// Both operands must be non-empty, made of whole bytes and of equal length.
		if(!hexString1.matches(BERTLV.NONEMPTY_HEX_STRING) || !hexString2.matches(BERTLV.NONEMPTY_HEX_STRING)) {
			throw new BERTLVexception(BERTLVexception.INVALID_STRING);
		} else if(hexString1.length() != hexString2.length()) {
			throw new BERTLVexception(BERTLVexception.WRONG_LENGTH);
		}

		String result = "";
		// Works one byte at a time: "9F" AND "1F" gives "1F". The output is upper case with two
		// digits per byte.
		for(int i = 0; i < hexString1.length(); i += 2) {
			result += String.format("%1$02X", (Integer.parseInt(hexString1.substring(i, i + 2), 16) & Integer.parseInt(hexString2.substring(i, i + 2), 16)));
		}
		return result;
	}

	/**
	 * Converts an integer to a BER-TLV size formatted string. It is possible for
	 * a Length field of BER-TLV to use a single byte containing
	 * the Length of the TLV directly (0 <= Length < 128),
	 * or to use several bytes. The Length field is then represented in two parts:
	 * <ol>
	 * <li>The part (1 byte) indicating the number of following bytes used in order
	 * to represent the TLV Length (bit 8 set to 1 and bits 7 to 1 contain this number)</li>
	 * <li>The Length itself, on the specified number of bytes.</li>
	 * </ol>
	 * 
	 * @param length - Integer length of the TLV to be formatted.
	 *  
	 * @throws BERTLVexception if integer is outside the allowed range
	 * 
	 * @return BER-TLV formatted length string.
	 */
	public static String int2tlvLength(int length) throws BERTLVexception {
		String result = "";
		if( length < 0 ) {
			throw new BERTLVexception(BERTLVexception.OUT_OF_BOUND_ARGUMENT);
		}
		// Short form: a single byte holding the length itself.
		if ( length < 128 ) {
			result = String.format("%1$02X", length);
		} else {
			int size = 1;
			// Finds the fewest bytes that hold the length: 200 needs one ("81C8"), 300 needs two
			// ("82012C").
			for (size = 1; length >= (1 << (size * 8)); ++size) {}
			// Lengths above 65535 are rejected.
			if (size > 2) {
				throw new BERTLVexception(BERTLVexception.OUT_OF_BOUND_ARGUMENT);
			} else {
				// The inner format builds the width, giving "%1$02X%2$04X" for two bytes, so the
				// length is zero-padded.
				result = String.format("%1$02X%2$0" + String.format("%1$1d", size * 2) + "X",
					(128 + size), length);
			}
		}
		return result;
	}
	
	/**
	 * Converts a BER-TLV size formatted string to an integer.
	 * 
	 * @param length - BER-TLV formatted length string to be converted.
	 *  
	 * @throws BERTLVexception if the string has an invalid format
	 * 
	 * @return Length of the TLV represented as an integer.
	 */
	public static int tlvLength2int(String length) throws BERTLVexception {
		int result = 0;
		String andMask = BERTLV.MASK_EXTENDED_LENGTH;
		
		if( !length.matches(BERTLV.NONEMPTY_HEX_STRING) ) {
			throw new BERTLVexception(BERTLVexception.INVALID_STRING);
		} else if (length.length() < 2) {
			throw new BERTLVexception(BERTLVexception.WRONG_LENGTH);
		} else if( !BERTLV.andHexString(length.substring(0 , 2), andMask).equals(andMask) ) {
			if( length.length() == 2 ) {
				result = Integer.parseInt(length.substring(0, 2), 16);
			} else {
				throw new BERTLVexception(BERTLVexception.INVALID_LENGTH);
			}
		} else {
			int size = 0;
			// Long form: the first byte minus 0x80 counts the length bytes that follow. Only 1 or
			// 2 are accepted; "82012C" gives 300.
			size = Integer.parseInt(length.substring(0, 2), 16) - 128;
			// The string must hold exactly the count byte plus that many bytes.
			if( length.length() != (size * 2) + 2) {
				throw new BERTLVexception(BERTLVexception.INVALID_LENGTH);
			} else if(size > 2 || size < 1) {
				throw new BERTLVexception(BERTLVexception.INVALID_LENGTH);
			}
			result = Integer.parseInt(length.substring(2, (size * 2) + 2), 16);
		}
		
		return result;
	}
	
	/**
	 * Checks if a Tag string is valid or not. The format of the tag
	 * field of a BER-TLV is explained in BERTLV.readTag()
	 * 
	 * @param tag - String representing the Tag field of a BER-TLV.
	 *  
	 * @return 
	 * - <code>true</code> if the tag is valid.
	 * - <code>false</code> if the tag is not valid.
	 * 
	 * @see BERTLV#readTag(String)
	 */
	public static boolean isTagValid(String tag) {
		boolean result = true;
		if( ! tag.matches(BERTLV.NONEMPTY_HEX_STRING) ) {
			result = false;
		} else {
			try {
				// If a tag starts with 0x1F then it is on two or more bytes, we must iterate to check them
				if( BERTLV.andHexString(tag.substring(0, 2), BERTLV.MASK_EXTENDED_TAG).equals(BERTLV.MASK_EXTENDED_TAG) ) {
					int numberOfBytes = (tag.length() >> 1);
					if (numberOfBytes < 2) {
						// The first byte must be followed by at least one byte
						result = false;
					}
					// Bytes between the first and the last must have bit 8 set to announce another
					// byte.
					for (int i = 1; i < numberOfBytes - 1; ++i) {
						if (!BERTLV.andHexString(tag.substring((i * 2), ((i + 1) * 2)), BERTLV.MASK_EXTENDED_TAG_SUBSEQUENT_BYTE).equals(BERTLV.MASK_EXTENDED_TAG_SUBSEQUENT_BYTE)) { 
							result = false;
							break;
						}
					}
					// Last byte (byte n)
					if(result && BERTLV.andHexString(tag.substring(((numberOfBytes - 1) * 2), tag.length()), BERTLV.MASK_EXTENDED_TAG_SUBSEQUENT_BYTE).equals(BERTLV.MASK_EXTENDED_TAG_SUBSEQUENT_BYTE)) {
						// The last byte must have bit 8 clear, so "1F8104" is valid while "1F81"
						// is not.
						result = false;
					}
				} else { // Tag on a single byte
						// A one-byte tag must not carry extra bytes, so "8401" is invalid.
						if (tag.length() != 2) {
							result = false;
					}
				}
			} catch (BERTLVexception e) {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Checks whether a Tag is reflecting a primitive type or not.
	 * 
	 * @param tag - Tag field of the TLV.
	 * 
	 * @return 
	 * - <code>true</code> if the tag reflects a primitive type. 
	 * - <code>false</code> if the tag is not reflecting a primitive type.
	 * 
	 * @throws BERTLVexception if the tag is invalid
	 */
	public static boolean isTagPrimitive(String tag) throws BERTLVexception {
		if( !BERTLV.isTagValid(tag)) {
			throw new BERTLVexception(BERTLVexception.INVALID_TAG);
		} else {
			// Bit 6 (0x20) of the first byte set means constructed: "6F" is constructed, "84" is
			// primitive.
			return !BERTLV.andHexString(BERTLV.MASK_PRIMITIVE_TYPE, tag.substring(0, 2)).equals(BERTLV.MASK_PRIMITIVE_TYPE);
		}
	}
	
	/**
	 * Computes the size (in bytes) of the Tag field contained in
	 * a BER-TLV string.
	 * <p>
	 * Notes:
	 * <ul>
	 * <li>Tag is on 1 byte: (bits 5 to 1 of first byte != 11111) + bit 6 ignored (indicates whether the data is primitive or constructed)</li>
	 * 		
	 * <p>Examples:
	 * <ul>
	 * <li>73 = 01110011 (bit6 set to one but ignored)
	 * <li>63 = 01100011
	 * </ul>
	 * <li>Tag is on k bytes (k >= 2): bits 5 to 1 of first byte = 11111 + bit 8 of last byte n = 0 + (bit 8 of other bytes = 1)
	 * <p>Examples:
	 * <ul>
	 * <li>1F 80 04 = 00011111 10000000 00000100 (k = 3)</li>
	 * </ul>
	 * </ul>
	 * </p>
	 * 
	 * @param tag - String containing a BER-TLV encoding of the TLV node.
	 * 
	 * @throws BERTLVexception if the string is invalid
	 * @throws NullPointerException if the parameter is null
	 * 
	 * @return Size of the Tag field (in bytes) defined by the first bytes of the string.
	 */
	protected static int readTag(String tag) throws BERTLVexception {
		// Only the tag bytes at the front are examined, so the string may go on with length and
		// value: "9F1A0102" gives 2.
		int result = 0;
		String mask = BERTLV.MASK_EXTENDED_TAG;
		String subsequentByteMask = BERTLV.MASK_EXTENDED_TAG_SUBSEQUENT_BYTE; // bit 8 at 1 means that there is a subsequent byte to be parsed
		int i = 0;
		// Default: tag is on 1 byte
		try {
			// Tag is on multiple bytes
            if( BERTLV.andHexString(tag.substring(0, 2), mask).equals(mask)) {
				// Expected outcome
            	++i;
				boolean searching = true;
				while(searching) {
	               // The first byte after the lead byte with bit 8 clear ends the tag. Running out
	               // of characters first, or input shorter than two characters, makes substring
	               // throw, and that is reported as an invalid tag.
	               if (!BERTLV.andHexString(tag.substring( i * 2, (i + 1) * 2), subsequentByteMask).equals(subsequentByteMask)) {
						searching = false;
						result = i;
					}
					++i;
				}
			}
     	} catch( IndexOutOfBoundsException e ) {
     		// Unexpected outcome
     		throw new BERTLVexception(BERTLVexception.INVALID_TAG);
     	}
		// result holds the index of the last tag byte (zero for a one-byte tag), hence the +1.
		return result + 1;
	}
	
	/**
	 * Computes the size (in bytes) of the Length field contained in
	 * a BER-TLV string. The format of the length field of a
	 * BER-TLV is explained in BERTLV.int2tlvLength()
	 * 
	 * @param value
	 * - String starting with the Length field of the TLV node.
	 * @param length
	 * <ul>
	 * <li>length[0] = Number of bytes of the Length field</li>
	 * <li>length[1] = Length of the Value field of the analyzed TLV</li>
	 * </ul>
	 *	
	 * @throws BERTLVexception if the string is incorrect
	 * 
	 * @see BERTLV#int2tlvLength(int)
	 * 
	 * @return 
	 * - <code>true</code> if the string is long enough to hold the Length and Value fields
	 * - <code>false</code> otherwise
	 */
	protected static boolean readLength(String value, int[] length) throws BERTLVexception {
		// length is an output array with at least two entries, reused by the callers across
		// iterations.
		boolean result = true;
		
		// In the long form "820100", the field is 3 bytes long and the value length is 256.
		if( !BERTLV.andHexString(value.substring(0, 2), BERTLV.MASK_EXTENDED_LENGTH).equals(BERTLV.MASK_EXTENDED_LENGTH) ) {
			length[0] = 1;
		} else {
			length[0] = 1 + (Integer.parseInt(value.substring(0, 2), 16) - 128);
		}
		// tlvLength2int enforces the one- or two-byte limit and the exact field size.
		length[1] = BERTLV.tlvLength2int(value.substring(0, length[0] * 2));
		
		// Only checks that the string is long enough; data after the value is allowed here.
		if( value.length() < (length[0] + length[1]) * 2) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Parses a BER-TLV string and returns a list of identified TLV objects.
	 * Note: if the string contains TLV nodes after a constructed BER-TLV, there 
	 * will be <b>no</b> relationship between the two, the last TLV on the root
	 * will not be the parent of the TLV nodes right after.
	 * 
	 * @param value - String containing zero or more BER-TLV objects.
	 * 
	 * @throws BERTLVexception if the input string is defining an invalid TLV 
	 * 
	 * @return List of TLV nodes.
	 */
	public static List<BERTLV> parseMultiple(String value) throws BERTLVexception {
		if( !value.matches(BERTLV.HEX_STRING) ) {
			throw new BERTLVexception(BERTLVexception.INVALID_STRING);
		} else {
			LinkedList<BERTLV> result = new LinkedList<BERTLV>();
			int[] length = new int[2];
			// Positions count hex characters from the start of the given string, not bytes.
			int errorCurrentPosition = 0;
			
			try {
				// Consumes one TLV from the front on each pass. Empty input gives an empty list,
				// and sibling TLVs stay at the same level.
				while(value.length() > 0) {
					int tagBytes = BERTLV.readTag(value);
					int tagSize = tagBytes * 2;
					String tag = value.substring(0, tagSize);
					// Increment position to keep an absolute indicator (and not a relative one)
					errorCurrentPosition += tagSize;
					if( ! BERTLV.readLength(value.substring(tagSize), length)) {
						// Increment position to keep an absolute indicator (and not a relative one)
						errorCurrentPosition += (length[0] * 2);
						throw new BERTLVexception(BERTLVexception.WRONG_LENGTH);
					}
					// Increment position to keep an absolute indicator (and not a relative one)
					errorCurrentPosition += (length[0] * 2);
					String val = value.substring((tagBytes + length[0]) * 2, (tagBytes + length[0] + length[1]) * 2);
					// For a constructed node this parses val recursively. A failure there reports
					// a position relative to val, and the catch below adds the offset of val,
					// which errorCurrentPosition holds at this point.
					result.add(new BERTLV(tag, val));
					value = value.substring((tagBytes + length[0] + length[1]) * 2);
					// Increment position to keep an absolute indicator (and not a relative one)
					errorCurrentPosition += (length[1] * 2);
				}
			} catch (IndexOutOfBoundsException e) {
				// Truncated input ends up here and is reported at the offset reached so far.
				BERTLVexception exceptionToThrow = new BERTLVexception(BERTLVexception.WRONG_LENGTH);
				exceptionToThrow.errorPosition = errorCurrentPosition;
				throw exceptionToThrow;
			} catch(BERTLVexception e) {
				// Increment position to keep an absolute indicator (and not a relative one)
				e.errorPosition += (errorCurrentPosition);
				throw e;
			}
			return result;
		}
	}
	
	/**
	 * Parses a string containing exactly one BER-TLV and returns it.
	 * 
	 * @param value - String containing exactly one BER-TLV.
	 * 
	 * @throws BERTLVexception if the string is defining an invalid TLV
	 * 
	 * @return BER-TLV object as a Java object.
	 */
	public static BERTLV parse(String value) throws BERTLVexception{
		if( !value.matches(BERTLV.HEX_STRING) ) {
			throw new BERTLVexception(BERTLVexception.INVALID_STRING);
		} else {
			int[] length = new int[2];
			int errorCurrentPosition = 0;
			try {
				int tagBytes = BERTLV.readTag(value);
				int tagSize = tagBytes * 2;
				String tag = value.substring(0, tagSize);
				// Increment position to keep an absolute indicator (and not a relative one)
				errorCurrentPosition += tagSize;
				boolean lengthValid = BERTLV.readLength(value.substring(tagSize), length);
				// Increment position to keep an absolute indicator (and not a relative one)
				errorCurrentPosition += (length[0] * 2);
			
				// Unlike parseMultiple, the string must contain exactly one TLV with nothing after
				// it.
				if ( !lengthValid || value.length() != (tagBytes + length[0] + length[1]) * 2) {
					throw new BERTLVexception(BERTLVexception.WRONG_LENGTH);
				} else {
					String val = value.substring((tagBytes + length[0]) * 2, (tagBytes + length[0] + length[1]) * 2);
					return new BERTLV(tag, val);
				}
			} catch (IndexOutOfBoundsException e) {
				BERTLVexception exceptionToThrow = new BERTLVexception(BERTLVexception.WRONG_LENGTH);
				exceptionToThrow.errorPosition = errorCurrentPosition;
				throw exceptionToThrow;
			} catch(BERTLVexception e) {
				// Increment position to keep an absolute indicator (and not a relative one)
				e.errorPosition += (errorCurrentPosition);
				throw e;
			}
		}
	}
	
	/**
	 * Searches for a specific Tag field among the encoded TLVs contained in a string.
	 * 
	 * @param tag - Tag field to be searched (hexadecimal format).
	 * @param value - BER-TLV string to search into.
	 * 
	 * @throws BERTLVexception - if the string is defining an invalid TLV
	 * 
	 * @return List of matching BER-TLVs, ordered with same order as in the parsed string.
	 */
	public static List<BERTLV> findTLVbyTag(String tag, String value) throws BERTLVexception {
		return findTLVbyTag(tag, BERTLV.parseMultiple(value));
	}
			
	/**
	 * Searches for a specific Tag field among the TLVs contained in a list.
	 * It is possible to recursively look for a specific Tag by
	 * indicating it inside a constructed BER-TLV object.

	 * @param tag - Tag value to be searched (hexadecimal format).
	 * @param liste - List of BER-TLV objects to search into.
	 * 
	 * @throws BERTLVexception - if the tag is invalid
	 *  
	 * @return List of copies of the matching BER-TLVs.
	 */
	public static List<BERTLV> findTLVbyTag(String tag, List<BERTLV> liste) throws BERTLVexception {
		if( !BERTLV.isTagValid(tag) ) {
			throw new BERTLVexception(BERTLVexception.INVALID_TAG);
		} else {
			LinkedList<BERTLV> result = new LinkedList<BERTLV>();
			for (BERTLV bertlv : liste) {
				// Tags compare case-insensitively. Matches are clones, so callers cannot change
				// the searched tree through them.
				if (bertlv.getTag().equalsIgnoreCase(tag)) {
					result.add(bertlv.clone());
				}			
				if(!bertlv.isPrimitive()) {
					// The search also descends into matched constructed nodes, so a parent comes
					// before its matching descendants.
					result.addAll(findTLVbyTag(tag, bertlv.getChildren()));
				}
			}
			return result;
		}			
	}
}
