package com.welrotec.payment.generic;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.exception.TransactionException;

/**
 * Base for card applets: subclasses supply AID, name and transport, while this class builds the
 * command APDUs as hex strings.
 */
public abstract class AbstractEMVApplet {
	/**
	 * Values equal the cryptogram information data bytes 0x00, 0x40 and 0x80 read from a log
	 * record.
	 */
	public static final int TRANSACTION_DECLINED = 0;
	public static final int TRANSACTION_APPROVED = 64;
	public static final int TRANSACTION_ONLINE = 128;	
	
	
	/**
	 * @return Applet Identifier
	 */
	public abstract String getAID();

	/**
	 * @return Applet Name
	 */
	public abstract String getName();

	/**
	 * Init Transactions (retrieve all informations with regard to ATC)
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract void initTransaction() throws TransactionException;

	/**
	 * Reset Transaction attributes   
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract void resetTransaction() throws TransactionException;

	/**
	 * @return boolean whenever transaction has occured since initTransaction or resetTransaction
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract boolean hasTransactionOccured()  throws TransactionException;
	
	/**
	 * This method allows you to manually stop the current chain of Transactions.
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract void stopTransaction() throws TransactionException;
	
	/**
	 * @return PIN try counter
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract int getPINTryCounter() throws TransactionException;
	
	/**
	 * @return Last ATC
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract int getLastATC() throws TransactionException;
	
	
	/**
	 * @return last Transaction Status
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract int getTransactionStatus() throws TransactionException;
	
	/**
	 * @return boolean (Whenever PIN is required or not)
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract boolean isPINRequired() throws TransactionException;
	
	/**
	 * @return boolean (Whenever second TAP is required or not)
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract boolean isSecondTapRequired() throws TransactionException;
	
	/**
	 * @return Transaction Log
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 * @throws NoTransactionLogException No transaction log available.
	 */
	public abstract AbstractTransactionLog getTransactionLogDetails(byte lastRecord) throws  TransactionException, NoTransactionLogException;
	
	/**
	 * @return get Last transaction Log
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 * @throws NoTransactionLogException No transaction log available.
	 */
	public abstract AbstractTransactionLog getLastTransactionLogDetails() throws  TransactionException, NoTransactionLogException;
	
	/**
	 * @return Applet Transaction log SFI
	 */
	public abstract byte getTransactionLogSFI();
	
	
	/**
	 * Convert APDU response Transaction log into the given subclass AbstractTransactionLog object
	 * @param responseAPDU APDUResponse containing the transaction log
	 * @return AbstractTransactionLog holding transaction log elements 
	 * @throws NoTransactionLogException No transaction log available.
	 */
	public abstract AbstractTransactionLog processTransactionLog(ResponseAPDU responseAPDU) throws NoTransactionLogException;
	
	/**
	 * Execute selectAPDU
	 * @return select APDU Response
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract ResponseAPDU select() throws TransactionException;
	
	/**
	 * Execute verify PIN command with regard to the given PIN
	 * @param PIN
	 * @return PIN command APDU Response
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract ResponseAPDU verifyPIN(String PIN) throws TransactionException;
	
	/**
	 * Execute GetData command with regard to the given TAG
	 * @param tag
	 * @return GetData APDU Response
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract ResponseAPDU getData(String tag)  throws TransactionException;
	
	/**
	 * Execute readRecord command with regard to the given SFI and Record
	 * @param SFI
	 * @param Record
	 * @return readRecord command APDU Response
	 * @throws TransactionException An error occured while sending APDU to the MicroSD
	 */
	public abstract ResponseAPDU readRecord(byte SFI, byte Record)  throws TransactionException;
	
	/**
	 * @return Select APDU Command
	 */
	public CommandAPDU getAPDUSelect(){
		// Returns null if the command string is rejected; the exception is only printed.
		CommandAPDU _select = null;
		String aidLength = StringTool.getByteCount(getAID());
		try {
			// SELECT by name: CLA 00, INS A4, P1 04, P2 00, Lc from the AID byte count, the AID,
			// then Le 00.
			_select = new CommandAPDU("00A40400"+aidLength+getAID()+"00");
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		}
		return _select;
	}

	
	/**
	 * @param SFI
	 * @param Record
	 * @return ReadRecord APDU Command
	 */
	public CommandAPDU getAPDUReadRecord(byte SFI, byte Record){
		// P2 puts the SFI in the top five bits and 100 in the low three, so P1 is read as a record
		// number. For SFI 0x0B: 0x58|4 = 0x5C. An SFI above 31 loses bits in the byte cast.
		int P2 =  (byte) (SFI<<3|4);
		CommandAPDU _read = null;
		try {
			// READ RECORD: CLA 00, INS B2, P1 record number, P2 as above, Le 00.
			_read = new CommandAPDU("00B2"+ByteTool.toHex(Record)+ByteTool.toHex((byte)P2)+"00");
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		}
		return _read;
	}
	
	/**
	 * @param Record
	 * @return ReadRecord applet transaction log APDU command
	 */
	public CommandAPDU getAPDUReadRecordTransactionLog(int Record){
		// Record is narrowed to a byte, so values above 255 wrap.
		return getAPDUReadRecord(getTransactionLogSFI(), (byte)Record);
	}
	
	/**
	 * @param tag /!\ Do not add any APDU prefix in your TAG
	 * @return getData APDU command according  a given :TAG
	 */
	public CommandAPDU getAPDUGetData(String tag){
		CommandAPDU _getData = null;
		try {
			// GET DATA: CLA 80, INS CA, the tag fills P1-P2 and must be exactly four hex digits,
			// then Le 00. Returns null if rejected.
			_getData = new CommandAPDU("80CA"+tag+"00");
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		}
		return _getData;
	}
	
	/**
	 * @param PIN PIN you want to be VERIFIED
	 * @return verify PIN command (according to EMV specification)
	 */
	public CommandAPDU getAPDUVerfiyPlainTextPIN(String PIN){
		CommandAPDU _pin = null;
		try {
			// Control nibbles: 2 for a plain-text PIN, then the digit count. For "1234" this gives
			// "241234". A length above 15 gives two hex digits and shifts the block.
			String plainTextPIN = "2"+Integer.toHexString(PIN.length())+PIN;
			// The plain-text PIN block is 8 bytes, filled with F after the digits, e.g.
			// "241234FFFFFFFFFF".
			plainTextPIN = StringTool.rightPad(plainTextPIN, "F", "08");
			// VERIFY: CLA 00, INS 20, P1 00, P2 80 for a plain-text PIN, Lc, then the block, with
			// no Le.
			_pin = new CommandAPDU("00200080"+StringTool.getByteCount(plainTextPIN)+plainTextPIN);
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		}
		return _pin;
	}

}
