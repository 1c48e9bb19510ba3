package com.welrotec.osmosis.hexparse;

public class IntegerTool {

    /**
	 * Converts an integer to a hexadecimal string with even number of hexadecimal digits.
     * The hexadecimal string is <i>not</i> prefixed with "0x". The integers are converted to the smallest
     * type by length: 1, 2, 3 or 4 bytes.
	 * <p>
	 * Example: the byte 14 is converted to "0E".
	 * </p>
	 * 
	 * @param i - The byte to be converted.
	 *  
	 * @return - Hexadecimal number converted to a hexadecimal string.
	 */
	public static String toHex(int i) {
        int radix=0xFFFFFFFF;

        // Negative values pass this first test, so only their low byte is kept: -1 gives "FF".
        if( i <= 0xFF ) {
            radix = 0x000000FF;
        }
        else if( i <= 0xFFFF ) {
            radix = 0x0000FFFF;
        }
        else if( i <= 0xFFFFFF ) {
            radix = 0x00FFFFFF;
        }

        // Padded to an even digit count: 300 gives "012C". Values above 0xFFFFFF keep all 32 bits.
        String hexString = Integer.toHexString(i & radix).toUpperCase();
        // check if hex is not oddly aligned and pad
        hexString = ((hexString.length() % 2) == 0) ? hexString : "0"+hexString;
        return hexString;
    }

    /**
     * Converts an integer to binary format with 8 bits length. The integers are
     * converted to the smallest (8 bit) type by length: byte.
     * <p>
     * Example: the byte 14 is converted to "00001110".
     * </p>
     *
     * @param i the byte to be converted.
     *
     * @return the binary representation.
     */
    public static String toBin(final int i) {
        // Only the low byte is kept: 300 gives "00101100".
        String binString = Integer.toBinaryString(i & 0xFF).toUpperCase();
        // check if bin string is not within bounds and pad
        while( (binString.length() % 8) != 0 ) {
            binString = "0"+binString;
        }
        return binString;
    }
}
