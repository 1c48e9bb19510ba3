package com.welrotec.payment.generic;

/**
 * Useful values to be used with transactionLog Object
 */
public abstract class AbstractLogElements {
	/**
	 * Keys into the AbstractTransactionLog map, not EMV tags; trailing comments name the matching
	 * tag. LOG holds the whole record as hex.
	 */
	public static final byte LOG = 0x10;
	public static final byte APPLICATION_TRANSACTION_COUNTER = 0x01; //9F36
	public static final byte CRYPTOGRAM_INFORMATION_DATA = 0x02; //9F27
	public static final byte AMOUNT_AUTHORIZED = 0x03; //9F02
	public static final byte TRANSACTION_CURRENCY_CODE = 0x04;
	/**
	 * Not read from the record; MchipAdvanceTransactionLog fills it from CurrencyTable.
	 */
	public static final byte TRANSACTION_CURRENCY_NAME = 0x05; //N.C
	public static final byte TRANSACTION_DATE = 0x06; //9A
	public static final byte TRANSACTION_STATUS = 0x07; //N.C
	public static final byte TRANSACTION_TYPE = 0x08; //9C
	public static final byte CARD_VERIFICATION_RESULTS = 0x09;
	public static final byte TRANSACTION_TIME = 0x0A; //9F21
	public static final byte CVM_RESULTS = 0x0B; //9F34
	public static final byte TERMINAL_VERIFICATION_RESULTS = 0x0C; //95
	public static final byte TERMINAL_COUNTRY_CODE = 0x0D; //9F1A
	public static final byte AUTH_RESPONSE_CODE = 0x0E; //8A
	public static final byte AMOUNT_OTHER = 0x0F;//9F03
}
