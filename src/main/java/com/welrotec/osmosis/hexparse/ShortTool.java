package com.welrotec.osmosis.hexparse;

public class ShortTool {

	/**
	 * Converts a short to a hexadecimal string with even number of hexadecimal digits.
     * The hexadecimal string is <i>not</i> prefixed with "0x".
	 * <p>
	 * Example: the short 560 is converted to "0230"
	 * </p>
	 * 
	 * @param s - The short to be converted.
	 *  
	 * @return - Hexadecimal number converted to a hexadecimal string.
	 */
	public static String toHex(short s) {
        // The mask removes sign extension, so -1 gives "FFFF"; padding turns 560 into "0230".
        String hexString = Integer.toHexString(s & 0x0000FFFF).toUpperCase();
        // check if hex is not oddly aligned and pad
        hexString = ((hexString.length() % 2) == 0) ? hexString : "0"+hexString;
        return hexString;
    }
}
