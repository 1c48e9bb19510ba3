/*
 * Stores parsed log fields in a map keyed by element code; subclasses fill it and callers read
 * fields by code.
 */
package com.welrotec.payment.generic;

import java.util.HashMap;

public abstract class AbstractTransactionLog {
	protected HashMap<Byte, String> _logElements = new HashMap<Byte, String>();
		
	/**
	 * An absent key gives an empty string instead of null.
	 */
	public String getDataElement(byte key){
		if(_logElements.containsKey(key))
		 return _logElements.get(key);
		else
		 return "";	
	}
	
	protected void addLogElement(Byte key, String value){
		_logElements.put(key,value);
	}
}
