package com.welrotec.osmosis.hexparse;

public class LongTool {

	/**
	 * Converts a long to a hexadecimal string.
	 * <p>
	 * Example: the long 17789 is converted to "457D".
	 * </p>
	 * 
	 * @param lng - The long to be converted
	 * 
	 * @return Hexadecimal string of given long
	 */
	public static String toHex(long lng) {
		// Signed and unpadded: -1 gives "-1" and 5 gives "5".
		return Long.toString(lng, 16).toUpperCase();
	}
}
