package com.welrotec.osmosis.hexparse;

/**
 * Class that implements most common integrity check algorithms
 */
public class IntegrityTool {
	
	/**
	 * Mode numbers. Modes 0 and 1 are handled as literals in processChecksum.
	 */
	public final static int SUM_8_BIT_100H = 3;
	public final static int XOR_8_BIT = 2;
	public final static int LOADIMAGE_CHECKSUM = 4;
	
	/**
	 * Shared across calls: each LOADIMAGE_CHECKSUM run starts from the result left by the previous
	 * one, so set it to 0 to start afresh.
	 */
	public static long lastLoadImageCheckSum = 0x0000;
	
	/**
	 * Computes a checksum.
	 * 
	 * @param mode - Checksum mode.
	 * @param hexString - Hexadecimal string to be processed (in an even number of hexadecimal digits).
	 * @return
	 * 	- Checksum processed on the hexadecimal string.
	 * 	    It is an empty string if the string has an odd number of digits, and it can be
	 * 	    <code>null</code> if the mode is not in the accepted range of values.
	 * 
	 * 	<dl>
     * 	  <dt><b>Example:</b></dt>
     * 	  <dd><pre>
     * 	  	String hexString = "03FE7E5823";
     * 	  	
     * 	  	IntegrityTool.processChecksum(IntegrityTool.SUM_8_BIT_100H, hexString);
     * 	  	// will lead to a hexadecimal string containing 6, which is the computed checksum.
     * 	  	</pre></dd>
     * 	</dl>
	 */
	public static String processChecksum(int mode, String hexString) {

		// An odd digit count returns "". An empty string reaches the array overload and returns
		// null.
		if( hexString.length() % 2 == 0) {
            String [] mBCD = new String[hexString.length()/2];
            for(int i = 0, j = 0; i < (hexString.length()/2); i++, j += 2) {
            	mBCD[i] = hexString.substring(j,j + 2);
            }
            
            return processChecksum(mode, mBCD);
		}
		return "";
	}
	
	/**
	 * Computes a checksum.
	 * 
	 * @param mode - Checksum mode.
	 * @param mBCD - Hexadecimal values to be processed.
	 *
	 * @return
	 * 	- Checksum processed on the hexadecimal values.
	 * 	    It can be <code>null</code> if the array is empty or the mode is not in the accepted range of values.
	 *
	 * 	<dl>
	 * 	  <dt><b>Example:</b></dt>
	 * 	  <dd><pre>
	 * 	  	String[] mBCD = {"03","FE","7E", "58", "23"};
	 *
	 * 	  	IntegrityTool.processChecksum(IntegrityTool.SUM_8_BIT_100H, mBCD);
	 * 	  	// will lead to a hexadecimal string containing 6, which is the computed checksum.
	 * 	  	</pre></dd>
	 * 	</dl>
	 */
	public static String processChecksum(int mode, String[] mBCD) {
		
		long val = 0x0000;
		
		if(mBCD.length <= 0) {
			return null;
		}
		
		switch(mode) {
		
			case 0:
				for(int i=0; i < mBCD.length; i++) {
					val += StringTool.hexToLong(mBCD[i]);
				}
				// One's complement of the sum, low byte only: 03 + FE = 0x101 gives "FE".
				val = ~val;
				return LongTool.toHex(val & 0x00FF);
				
			case XOR_8_BIT:
				for(int i=0; i < mBCD.length; i++) {
					val ^= StringTool.hexToLong(mBCD[i]);
				}
				// LongTool.toHex does not pad, so results below 0x10 come back as a single digit.
				return LongTool.toHex(val & 0x00FF);
				
			case SUM_8_BIT_100H:
				for(int i=0; i < mBCD.length; i++) {
					val += StringTool.hexToLong(mBCD[i]);
				}
				// Two's complement of the byte sum: 0x1FA leaves 0xFA, giving 6. A sum that is a
				// multiple of 256 yields "100".
				val %= 0x0100;
				val = 0x0100 - val;
				return LongTool.toHex(val);
				
			case LOADIMAGE_CHECKSUM:
				long checkSum = lastLoadImageCheckSum;
                for(int i=0; i < mBCD.length; i++) {
					// The sum is kept modulo 0x10000, then stored complemented against 0xFFFF for
					// the next call.
					checkSum = (checkSum + StringTool.hexToLong(mBCD[i])) % 0x10000;
				}
				lastLoadImageCheckSum = 0xFFFF - checkSum;
				
				return StringTool.leftZeroPad(LongTool.toHex(lastLoadImageCheckSum), 2);
				
			case 1:
				for(int i=0; i < mBCD.length; i++) {
					StringTool.hexToLong(mBCD[i]);
				}
				return "" + LongTool.toHex(-1L) + LongTool.toHex(0x00FF);
				
		}
		// Unknown modes return null.
		return null;
	}
}
