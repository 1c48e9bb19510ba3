package com.welrotec.osmosis.hexparse;

public class BinTool {

	/**
	 * Convert an array of booleans to binary format string.
	 * 
	 * @param bArray - The {@link boolean}[] to be converted.
	 * 
	 * @return Bits in binary format.
	 */
	public static String arrayToString(boolean[] bArray) {
		// Each element becomes one character, in array order; an empty array gives "".
		StringBuffer binData = new StringBuffer("");
		for( int index = 0; index < bArray.length; index++ ) {
			if (bArray[index]) {
				binData.append("1");
			} else {
				binData.append("0");
			}
		}
		return binData.toString();		
	}
	
	/**
	 * Convert a binary value to its decimal representation.
	 * <p>
	 * Example: 101010101011 becomes 2731.
	 * </p>
	 * 
	 * @param binary - The binary to be converted.
	 * 
	 * @return Decimal integer representation of the binary value
	 */
	public static int toInt(String binary) {
		// Throws NumberFormatException for characters other than 0 and 1, or for values outside
		// the int range.
		return Integer.parseInt(binary, 2);
	}

	/**
	 * Convert a binary value to its decimal representation.
	 * <p>
	 * Example: 101010101011 becomes 2731.
	 * </p>
	 * 
	 * @param binary - The binary to be converted.
	 * 
	 * @return Decimal long representation of the binary value
	 */
	public static long toLong(String binary) {
		// Same rules as toInt, but against the long range.
		return Long.parseLong(binary, 2);
	}
}
