package com.welrotec.osmosis.hexparse;

import java.util.Arrays;

/**
 * {@link java.util.Arrays} contains also useful methods for bytes.
 */
public class ByteTool {

	/**
	 * Converts a byte array to an integer using at most 4 bytes.
	 * 
	 * @param input - The input array of 4 bytes or less to be converted.
	 * 
	 * @return An integer.
	 */
	public static int arrayToInt(byte[] input) {
		int result = 0;

		for (int i = 0, limit = input.length; i < limit; i++) {
            // Big-endian: {0x01, 0x02} gives 258. Four bytes starting at 0x80 or above give a
            // negative int.
            result += ((input[i]&0xFF) << (((limit-i) - 1) * 8));
		}

		return result;
	}

    /**
	 * Performs a logical OR operation between two byte arrays.
	 * <p>
	 * Example: {0x41, 0x01} or {0x82, 0x02} gives {0xC3, 0x03} result.
	 * </p>
	 * 
	 * @param byteArray1 First byte array to be compared - result too
	 * @param byteArray2 Second byte array to be compared
	 * 
	 * @return The result of the operation.
	 */
	public static byte[] or(byte[] byteArray1, byte[] byteArray2) {
		// byteArray1 is overwritten in place and returned; byteArray2 must be at least as long as
		// byteArray1.
		for( int index = 0; index < byteArray1.length; index++ ) {
			byteArray1[index] = (byte)(byteArray1 [index] | byteArray2[index]);
		}
		return byteArray1;
	}

    /**
	 * Converts a byte to hexadecimal string with even number of hexadecimal digits.
     * The hexadecimal string is <i>not</i> prefixed with "0x".
	 * <p>
	 * Example: the byte 14 is converted to "0E".
	 * </p>
	 * 
	 * @param b - The byte to be converted.
	 *  
	 * @return - Hexadecimal number converted to a hexadecimal string.
	 */
	public static String toHex(byte b) {
        // The mask drops sign extension, so the byte -1 becomes "FF", not "FFFFFFFF".
        String hexString = Integer.toHexString(b & 0x00FF).toUpperCase();
        // check if hex is not oddly aligned and pad
        hexString = ((hexString.length() % 2) == 0) ? hexString : "0"+hexString;
        return hexString;
    }

    /**
	 * Converts a byte array to a hexadecimal string representation
	 * <p>
	 * Example: the byte array { 52, 204, 12, 34 } is converted to
	 * a standard integer array { 52, 204, 12, 34 }, which is in turn
	 * converted to the string "34CC0C22".
	 * </p>
	 * 
	 * @param bArray - Byte array to convert.
	 * 
	 * @return - Hexadecimal string representation (upper case, without '0x' prefix).
	 */
	public static String arrayToHexString(byte[] bArray) {
		
		StringBuffer result=new StringBuffer("");

		// A null array gives the empty string.
		if(bArray != null) {
			for (int index = 0; index < bArray.length; index++) {
				String hexString = Integer.toHexString(bArray[index] & 0xFF);

				result.append(StringTool.leftZeroPad(hexString, 2));
			}
		}

        return result.toString().toUpperCase();
	}

	/**
	 * Appends the byte array2 to the byte array1
	 * 
	 * @param array1
	 * @param array2
	 * @return array1 + array2
	 */
	public static byte[] append(byte[] array1, byte[] array2) {

		byte[] result;

		// If one side is null, the other array itself is returned, not a copy; both null gives
		// null.
		if( array1 == null ) {
			result = array2;
		} else if( array2 == null ) {
			result = array1;
		} else {
			result = Arrays.copyOf(array1, array1.length + array2.length);
			System.arraycopy(array2, 0, result, array1.length, array2.length);
		}
		
		return result;
	}
	
	/**
	 * Appends the hexadecimal encoding of "int1" to the byte array "array1".
	 * 
	 * @return array1 + int1
	 */
	public static byte[] append(byte[] array1, int int1) {
		// IntegerTool.toHex always yields whole bytes, so the hex stays aligned: {0x01} and 300
		// give {0x01, 0x01, 0x2C}.
		return StringTool.hexToByteArray(new StringBuffer("")
				.append(arrayToHexString(array1))
				.append(IntegerTool.toHex(int1)).toString());
	}
	
	/**
	 * Gets the parity of a byte
	 * 
	 * @param b - The byte to be checked
	 * 
	 * @return - <code>true</code> if the byte has an even number of bits set to <code>1</code>
	 */
	public static boolean getParity(byte b) {
	    boolean parity = true;
	    while (b != 0) {
	        parity = !parity;
	        // Clears the lowest set bit, so parity flips once per set bit: 0x03 gives true.
	        b = (byte) (b & (b - 1));
	    }
	    return parity;
	}

    /**
     * Increments a byte. If the byte reaches <code>0xFF</code> then it will
     * turn to <code>0x00</code>
     *
     * @param b - The byte to be incremented
     *
     * @return - The incremented byte
     */
    public static byte increment(byte b)
    {
        // -1 is 0xFF as a signed byte; 0x7F becomes 0x80, which is -128.
        return (byte)(b != -1 ? b + 1 : 0);
    }


	/**
	 * Returns the unsigned value of a byte
	 * <p>
	 * Example: 0xFF (-0x01 in signed byte) is returned as 255 
	 * </p>
	 * 
	 * @param b - The byte to be checked
	 * 
	 * @return - Unsigned short value of the byte
	 */
	public static short unsigned(byte b) {
		int result = b;
		if (result < 0) {
			// Negative bytes get 256 added: -1 becomes 255.
			result += 256;
		}		
		return (short) result;
	}
}
