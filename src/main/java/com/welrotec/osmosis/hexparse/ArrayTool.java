package com.welrotec.osmosis.hexparse;

public class ArrayTool {
	
	/**
	 * Checks if two arrays are equal
	 * 
	 * @param array1 - The first array to be compared.
	 * @param array2 - The second array to be compared.
	 * 
	 * @return
	 * - <code>true</code> if the two arrays are equal (or both <code>null</code>).
	 * - <code>false</code> if the two arrays are not equal.
	 */
	public static boolean equals(byte[] array1, byte[] array2) {
		// A null array equals only another null array; this check must run before the lengths are
		// read.
		if(array1 == null || array2 == null)
            return array1 == null && array2 == null;

		if (array1.length != array2.length) {
			return false;
		} else {
			int i;
			for (i = 0; i < array1.length; i++) {
				if(array1[i] != array2[i]) {
					return false;
				}
			}
			return true;
		}
	}
}
