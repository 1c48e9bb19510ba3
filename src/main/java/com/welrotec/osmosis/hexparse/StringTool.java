package com.welrotec.osmosis.hexparse;

import java.util.Arrays;
import java.util.Random;

/**
 * Static helpers for hexadecimal strings, where two characters make one byte. Most results are
 * upper-cased, and most methods throw NullPointerException on a null string.
 */
public class StringTool {
	
	/**
	 * The leading space makes the isHexadecimal, isDecimal and isBinary checks accept spaces. Only
	 * upper-case A-F counts as hexadecimal.
	 */
	protected static final String hexadecimalCharacters = " 0123456789ABCDEF";
	protected static final String binaryCharacters = " 01";
	protected static final String decimalCharacters = " 0123456789";
	
	/**
	 * Evaluate the number of bytes (byte count) of a hexadecimal string. The
	 * byte count is expressed in a hexadecimal form. e.g. 6F would represent 0x6F
	 * bytes, 43.5 would represent 0x43 and a half bytes. Half-byte are always
	 * represented with ".5" to complete the number
	 * 
	 * @param hex
	 *            the hexadecimal string tested
	 * @return The byte length of the string expressed in hexadecimal
	 */
	public static String getByteCount(String hex) {

		int length = hex.length();
		// An odd trailing nibble counts as half a byte. For example, "ABC" gives 1 byte here and
		// ".5" below, so the result is "01.5".
		int byteLength = length / 2;
		String hexByteLength = Integer.toHexString(byteLength);
		// The count is zero-padded to an even number of digits, so 256 bytes ("100") is returned
		// as "0100".
		if (hexByteLength.length() % 2 != 0)
			hexByteLength = "0" + hexByteLength;

		if (length % 2 != 0)
			hexByteLength += ".5";
		return hexByteLength.toUpperCase();
	}

	/**
	 * Replace all occurrences of a String within another String.
	 * 
	 * @param inString
	 *            String to examine
	 * @param oldPattern
	 *            String to replace
	 * @param newPattern
	 *            String to insert
	 * @return a String with the replacements
	 */
	public static String replace(String inString, String oldPattern, String newPattern) {

		StringBuffer sbuf = new StringBuffer();

		// output StringBuffer we'll build up
		int pos = 0; // our position in the old string
		int index = inString.indexOf(oldPattern);
		// the index of an occurrence we've found, or -1
		int patLen = oldPattern.length();

		// The search restarts after each match, so matches never overlap. For example, "aaa" with
		// "aa" replaced by "X" gives "Xa". An empty oldPattern replaces nothing.
		while (index >= 0 && patLen > 0) {
			sbuf.append(inString.substring(pos, index));
			sbuf.append(newPattern);
			pos = index + patLen;
			index = inString.indexOf(oldPattern, pos);
		}

		// The tail after the last match, or the whole string when nothing matched, is kept.
		sbuf.append(inString.substring(pos, inString.length()));

		// remember to append any characters to the right of a match
		return sbuf.toString();
	}

	/**
	 * Add one space every x character of an hexadecimal string
	 * 
	 * @param source
	 * @param length
	 *            the length of each character set
	 * @return the spaced string
	 */
	public static String insertSpace(String source, int length) {
		// A null source gives an empty string.
		String result = "";
		if (source != null) {
			// Any space already present leaves the string untouched, whatever the group length.
			if (source.indexOf(" ") > -1)
				return source; // no need to space it has already spaces
			StringBuffer buffer = new StringBuffer("");
			for (int i = 0; i < source.length(); i += length) {
				// A full group is followed by a space, including the last one, so "ABCD" with
				// length 2 gives "AB CD ". A shorter final group gets no space, so "ABCDE" gives
				// "AB CD E".
				if (i + length > source.length() ) {
					// filling the blank
					buffer.append(source.substring(i));
				} else {
					buffer.append(source.substring(i, i + length));
					buffer.append(" ");
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * Remove spaces out of a string
	 * 
	 * @param source
	 * @return the string without space
	 */
	public static String removeSpaces(String source) {
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < source.length(); i++) {
			// Only the space character is removed. Tabs and other whitespace stay.
			if (source.charAt(i) != ' ')
				buffer.append(source.charAt(i));
		}
		return buffer.toString();
	}

	/**
	 * Builds a string of 2 * pos characters. With an empty def the characters are random, from a
	 * new Random on each call.
	 */
	public static String randomHexNumber(String def, int pos) {

		StringBuffer randomHex = new StringBuffer("");
		Random r = new Random();

		if (def.equals("")) {
			for (int i = 0; i < 2 * pos; i++)
				randomHex.append(Integer.toHexString(r.nextInt(10)).toUpperCase());
		} else {
			// def is appended whole, so the result can exceed 2 * pos. For example, def "ABC" with
			// pos 1 gives "ABC".
			while (randomHex.length() < 2 * pos)
				randomHex.append(def);
		}
		return randomHex.toString().toUpperCase();
	}

	/**
	 * Convert a hex string in an ascii string. Each byte of the hex string is
	 * seen as an ascii code value and converted to a char respectively
	 * 
	 * @param hex
	 *            the hexadecimal string
	 * @return an ascii string that the user can read ;-)
	 */
	public static String hexToAscii(String hex) {
		// Integer division drops an odd trailing nibble. Each pair becomes one char in the range
		// 0-255.
		char[] c = new char[hex.length() / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (hexToInt(hex.substring(i * 2, (i + 1) * 2)));
		return new String(c);
	}

	/**
	 * Ascii string to hexadecimal conversion
	 * 
	 * @param ascii
	 *            ascii string to convert
	 * @return hexadecimal representation of this string
	 */
	public static String asciiToHex(String ascii) {

		String asciiHex = "";
		for (int i = 0; i < ascii.length(); i++) {
			char character = ascii.charAt(i);
			// The cast keeps only the low 8 bits of each char, so chars above 0xFF lose their high
			// bits.
			asciiHex += ByteTool.toHex((byte) character);
		}
		return asciiHex.toUpperCase();

	}

	/**
	 * Hexadecimal string conversion into a long
	 * 
	 * @param myHex
	 *            the hexadecimal string to convert
	 * @return the long value
	 */
	public static long hexToLong(String myHex) {

		// Accepts lower-case digits and a leading sign. It throws NumberFormatException on spaces
		// or when the value exceeds Long.MAX_VALUE.
		return Long.parseLong(myHex, 16);
	}
	
	/**
	 * Long conversion into Binary string representation
	 * 
	 * @param l
	 *            the long to convert into binary
	 * @return the binary string, left padded with 0 to a multiple of 8 digits
	 */
	public static String longToBin(long l) {
		String binValue= Long.toBinaryString(l);
		
		// Left-pads with zeros to a whole number of octets. For example, 7 digits become 8.
		while (binValue.length()% 8 != 0)
			binValue="0"+binValue;
		
		return binValue;		
		
	}
	

	/**
	 * Binary string conversion into Hexadecimal string representation
	 * 
	 * @param bin
	 *            the binary string to convert into hexadecimal
	 * @return the hexadecimal string
	 */
	public static String binToHex(String bin) {

		return IntegerTool.toHex(BinTool.toInt(bin));
	}

	/**
	 * Converts a hex string to a binary string
	 * 
	 * @param hex
	 *            the string to convert
	 * @return the converted string
	 */
	public static String hexToBin(String hex) {

		// The value must fit a signed int: "FFFFFFFF" makes Integer.parseInt throw
		// NumberFormatException.
		return IntegerTool.toBin(hexToInt(hex));
	}

	/**
	 * Generates a padding pattern repeated i times
	 * 
	 * @param pattern
	 *            the pattern that is filled in a loop
	 * @param i
	 *            the number of times you want this pattern repeated
	 * @return the hex pattern found
	 */
	public static String padding(String pattern, int i) {
		StringBuffer returnValue = new StringBuffer("");
		for (int j = 0; j < i; j++)
			returnValue.append(pattern);
		// An i of zero or less gives an empty string.
		return returnValue.toString().toUpperCase();
	}

	/**
	 * leftZeroPad fills a pattern with 0 upto the defined value
	 * 
	 * @param pattern
	 *            the pattern to Pad
	 * @param size
	 *            the desired length of the string
	 * @return the pattern left padded with 0
	 */
	public static String leftZeroPad(String pattern, int size) {
		StringBuffer buffer = new StringBuffer("");
		// A null pattern is treated as empty, so the result is size zeros.
		if (pattern != null)
			buffer.append(pattern);
		/* Pad if string needed */
		if (size > buffer.length())
			while (buffer.length() < size)
				buffer.insert(0, "0");

		// A pattern already at or beyond size is returned unchanged, never truncated.
		return buffer.toString().toUpperCase();
	}

	/**
	 * leftPad fills a pattern with 'pattern' upto the desired length
	 * 
	 * @param source
	 *            source string to pad
	 * @param pattern
	 *            pattern to pad the source string with
	 * @param size
	 *            the desired length in HEX of the string
	 * @return the pattern left padded with the padding pattern
	 */
	public static String leftPad(String source, String pattern, String size) {

		StringBuffer buffer = new StringBuffer(source);
		// size counts bytes in hex, so "10" means 16 bytes, which is 32 characters.
		int length = hexToInt(size) * 2;
		/* Pad if string needed */
		while (buffer.length() < length) {
			// Only whole copies of pattern are added. If the next copy would overshoot, padding
			// stops short of length.
			if (buffer.length() + pattern.length() <= length)
				buffer.insert(0, pattern);
			else
				return buffer.toString();
		}
		return buffer.toString();
	}

	/**
	 * rightPad fills a pattern with 'pattern' upto the desired length
	 * 
	 * @param source
	 *            source string to pad
	 * @param pattern
	 *            pattern to pad the source string with
	 * @param size
	 *            the desired length in HEX of the string
	 * @return the pattern right padded with the padding pattern
	 */
	public static String rightPad(String source, String pattern, String size) {
		StringBuffer buffer = new StringBuffer(source);
		int length = hexToInt(size) * 2;
		/* Pad if string needed */
		while (buffer.length() < length) {
			// Only whole copies of pattern are added. If the next copy would overshoot, padding
			// stops short of length.
			if (buffer.length() + pattern.length() <= length)
				buffer.append(pattern);
			else
				return buffer.toString();
		}
		return buffer.toString();
	}

	/**
	 * xor operation between 2 hexadecimal strings
	 * 
	 * @param s1
	 *            the first string
	 * @param s2
	 *            the second string
	 * @return a hexadecimal string containing the exclusive or of s1 and s2
	 */
	public static String xor(String s1, String s2) {

		// Adjust both strings to a common size
		if (s1.length() != s2.length()) {
			int size = 0;
			if (s1.length() > s2.length())
				size = s1.length();
			else
				size = s2.length();
			// Zero-padding on the left aligns the least significant ends, so "1" xor "0F00" works
			// on "0001" and "0F00".
			s1 = StringTool.leftZeroPad(s1, size);
			s2 = StringTool.leftZeroPad(s2, size);
		}
		byte[] b1 = hexToByteArray(s1);
		byte[] b2 = hexToByteArray(s2);
		// b1 is a fresh array from hexToByteArray, so changing it in place leaves no caller data
		// changed.
		for (int i = 0; i < b1.length; i++)
			b1[i] ^= b2[i];
		return ByteTool.arrayToHexString(b1).toUpperCase();
	}

	/**
	 * or operation between 2 hexadecimal strings
	 * 
	 * @param s1
	 *            the first string
	 * @param s2
	 *            the second string
	 * @return a hexadecimal string containing the or of s1 and s2
	 */
	public static String or(String s1, String s2) {

		// Adjust both strings to a common size
		if (s1.length() != s2.length()) {
			int size = 0;
			if (s1.length() > s2.length())
				size = s1.length();
			else
				size = s2.length();
			// Zero-padding on the left aligns the least significant ends before the bytewise OR.
			s1 = StringTool.leftZeroPad(s1, size);
			s2 = StringTool.leftZeroPad(s2, size);
		}
		byte[] b1 = hexToByteArray(s1);
		byte[] b2 = hexToByteArray(s2);
		return ByteTool.arrayToHexString(ByteTool.or(b1, b2)).toUpperCase();

	}

	/**
	 * and operation between 2 hexadecimal strings
	 * 
	 * @param s1
	 *            the first string
	 * @param s2
	 *            the second string
	 * @return a hexadecimal string containing the and of s1 and s2
	 */
	public static String and(String s1, String s2) {

		// Adjust both strings to a common size
		if (s1.length() != s2.length()) {
			int size = 0;
			if (s1.length() > s2.length())
				size = s1.length();
			else
				size = s2.length();
			// Zero-padding on the left aligns the least significant ends. The padded zeros clear
			// the matching bits of the longer operand.
			s1 = StringTool.leftZeroPad(s1, size);
			s2 = StringTool.leftZeroPad(s2, size);
		}
		byte[] b1 = hexToByteArray(s1);
		byte[] b2 = hexToByteArray(s2);
		for (int i = 0; i < b1.length; i++) {
			b1[i] &= b2[i];
		}
		return ByteTool.arrayToHexString(b1).toUpperCase();
	}

	/**
	 * Inverse a hexadecimal string
	 * 
	 * @param hex
	 *            the hexadecimal string that is to be Inversed
	 * @return a Inversed string
	 */
	public static String not(String hex) {

		// An odd-length input is first left-padded to whole bytes, so "F" is read as "0F" and
		// becomes "F0".
		byte[] b1 = hexToByteArray(hex);
		for (int i = 0; i < b1.length; i++) {
			b1[i] ^= 0xFF;
		}
		return ByteTool.arrayToHexString(b1).toUpperCase();
	}

	/**
	 * Increments an Hexadecimal string
	 * 
	 * @param hex
	 *            the hexadecimal string that is to be incremented
	 * @return the incremented string
	 */
	public static String increment(String hex) {
		byte[] b = hexToByteArray(hex);
		boolean incremented = false;
		int x = b.length - 1;
		// Works from the last byte leftwards. A byte that reads 0 after incrementing is treated as
		// a carry into the next byte on the left.
		while ((!incremented) && (x >= 0)) {
			b[x] = ByteTool.increment(b[x]);
			if (b[x] == 0)
				x--;
			else
				incremented = true;
		}
		// When every byte carries, no byte is added in front, so the length stays the same. The
		// result is not explicitly upper-cased.
		return ByteTool.arrayToHexString(b);
	}

	/**
	 * Adds two hexadecimal strings
	 * 
	 * @param hex1
	 *            the first hexadecimal string
	 * @param hex2
	 *            the second hexadecimal string
	 * @return the result of value(hex1) + value(hex2)
	 */
	public static String hexAdd(String hex1, String hex2) {

		// Both operands must parse as int, and the sum uses int arithmetic, which wraps on
		// overflow.
		return IntegerTool.toHex(hexToInt(hex1) + hexToInt(hex2));

	}

	/**
	 * Substracts two hexadecimal strings
	 * 
	 * @param hex1
	 *            the first hexadecimal string
	 * @param hex2
	 *            the second hexadecimal string
	 * @return the result of value(hex1) - value(hex2)
	 */
	public static String hexSub(String hex1, String hex2) {

		// Both operands must parse as int. A negative difference is passed on as a negative int.
		return IntegerTool.toHex(hexToInt(hex1) - hexToInt(hex2));
	}

	/**
	 * Checks if a specific bit is set to 1 in an hexadecimal string Bit
	 * position:<br>
	 * 1 represents LSB <br>
	 * 8 represents MSB <br>
	 * The string analyzed must be one byte long.<br>
	 * 
	 * @param string
	 *            the string to analyze
	 * @param bit
	 *            the bit position
	 * @return true if bit is set to 1 in the string false if bit is not set to 1
	 *         in the string
	 */
	public static boolean bitSetInHex(String string, int bit) {

		// Bit 1 maps to index 7 and bit 8 to index 0, so this relies on the binary string being
		// exactly 8 characters.
		String test = hexToBin(string).substring(8 - bit, 9 - bit);
		if (test.equals("1"))
			return true;
		else
			return false;
	}

	/**
	 * Checks if a given string has a hexadecimal format (0-9, A-F in capitals,
	 * or spaces)
	 * 
	 * @param value
	 *            the checked string
	 * @return true if the string is hexadecimal / false is the string is not
	 *         hexadecimal
	 */
	public static boolean isHexadecimal(String value) {

		// An empty string returns true, because no character is rejected.
		char[] test = value.toCharArray();

		for (int i = 0; i < test.length; i++)
			if (hexadecimalCharacters.indexOf(test[i]) == -1)
				return false;

		return true;
	}

	/**
	 * Checks if a given string has a decimal format (0-9 or spaces)
	 * 
	 * @param value
	 *            the checked string
	 * @return true if the string is decimal / false is the string is not decimal
	 */
	public static boolean isDecimal(String value) {

		// An empty string returns true, because no character is rejected.
		char[] test = value.toCharArray();

		for (int i = 0; i < test.length; i++)
			if (decimalCharacters.indexOf(test[i]) == -1)
				return false;

		return true;
	}

	/**
	 * Checks if a given string has a binary format (0, 1 or spaces)
	 * 
	 * @param value
	 *            the checked string
	 * @return true if the string is binary / false is the string is not binary
	 */
	public static boolean isBinary(String value) {

		// An empty string returns true, because no character is rejected.
		char[] test = value.toCharArray();

		for (int i = 0; i < test.length; i++)
			if (binaryCharacters.indexOf(test[i]) == -1)
				return false;

		return true;
	}

	/**
	 * Converts a hex string to a byte array
	 * 
	 * @param hexString
	 *            the string to convert
	 * @return the converted bytes
	 */
	public static byte[] hexToByteArray(String hexString) {
		/*
		 * Hexadecimal string must have an even number length
		 */
		if (hexString.length() % 2 != 0)
			hexString = StringTool.leftZeroPad(hexString, hexString.length() + 1);
		// An odd length was left-padded, so "ABC" becomes "0ABC" and gives bytes 0x0A and 0xBC.
		byte[] tab = new byte[hexString.length() / 2];

		for (int i = 0; i < hexString.length() / 2; i++) {
			// Spaces or other non-hex characters make Integer.parseInt throw
			// NumberFormatException.
			tab[i] = (byte) Integer.parseInt(hexString.substring((i * 2), (i * 2) + 2), 16);
		}
		return tab;
	}

	/**
	 * Transform an hexadecimal string into an integer. Non hexadecimal string
	 * will reflect an exception.
	 * 
	 * @param hex
	 *            the hexadecimal string to transform
	 * @return an integer based on the hexadecimal string integer conversion
	 */
	public static int hexToInt(String hex) {

		// Throws NumberFormatException on an empty string, on spaces, or on values above
		// Integer.MAX_VALUE.
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Extract a substring from a string
	 * 
	 * @param source
	 *            the string to extract a substring from
	 * @param startByte
	 *            the index of the starting character
	 * @param lengthInBytes
	 *            the number of characters to extract
	 * @return the string that got extracted
	 */
	public static String substring(String source, int startByte, int lengthInBytes) {
		StringBuffer returnValue = new StringBuffer("");
		// Out-of-range arguments never throw. A start past the end gives an empty string, and a
		// length running past the end is cut at the end. Positions count characters, not bytes.
		for (int i = 0; i <= source.length() - 1; i++) {
			if (i >= startByte) {
				if (i == startByte + lengthInBytes)
					break;
				returnValue.append(source.charAt(i));
			}
		}
		return returnValue.toString();
	}

	/***
	 * 
	 * Returns the byte index of the first occurrence of a specific String within a
	 * hexadecimal String.
	 * 
	 * 
	 * @param hexString
	 *            the string to search through
	 * @param subString
	 *            the pattern to search for
	 * @return the 0 based byte index of the pattern, or -1
	 * 
	 */
	public static int indexOfByteString(String hexString, String subString) {

		// Input that fails the check returns -1 instead of throwing.
		if (!isHexadecimal(hexString))
			return -1;
		if (!isHexadecimal(subString))
			return -1;
		int hexIndex = hexString.indexOf(subString);
		// A match at an odd character index straddles two bytes, so the search goes on.
		while (hexIndex % 2 == 1)
			hexIndex = hexString.indexOf(subString, hexIndex + 1);
		if (hexIndex == -1)
			return -1;
		// Converts the even character index to a byte index.
		return hexIndex / 2;
	}

	public static String removeCharacter(String source, char character) {
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < source.length(); i++)
			if (source.charAt(i) != character)
				buffer.append(source.charAt(i));
		return buffer.toString();
	}

	/**
	 * The result holds array1 followed by array2.
	 */
	public static String[] append(String[] array1, String[] array2) {
		// handling null arrays
		if (array1 == null)
			return array2;
		if (array2 == null)
			return array1;
		String[] result = null;
		result = Arrays.copyOf(array1, array1.length + array2.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}
}
