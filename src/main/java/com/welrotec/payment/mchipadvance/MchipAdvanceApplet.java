/*
 * Drives the MChip Advance payment applet on the MicroSD card through one shared MicroSD handle
 * with APDU chaining enabled. It sends SELECT, READ RECORD, GET DATA and VERIFY commands that the
 * base class builds, and reads fields out of the responses by fixed hex offsets. initTransaction
 * stores the card's ATC as a baseline, and hasTransactionOccured compares a fresh read against it.
 * The transaction status and log details come from reading record 1 of the log SFI and parsing it
 * with MchipAdvanceTransactionLog. Each card call catches library exceptions, prints them and then
 * throws a bare TransactionException.
 */
package com.welrotec.payment.mchipadvance;

import android.content.Context;

import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.android.microsd.exception.MicroSDException;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnknownModeException;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.osmosis.hexparse.StringTool;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.exception.TransactionException;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class MchipAdvanceApplet extends AbstractEMVApplet{
	private static final String APPLET_AID = "A0000000041010";
	private static final byte APPLET_LOG_SFI = 0x0B;
	private static final String APPLET_NAME = "MChip Advance";
	/**
	 * ATC baseline set by initTransaction; it starts at 0, so before init any positive card ATC
	 * counts as a transaction.
	 */
	protected int atc = 0;
	/**
	 * Shared handle used by every card command in this class.
	 */
	private MicroSD _microsd ;

	/**
	 * Exceptions from getting the MicroSD instance propagate unchanged, so no applet object exists
	 * without a handle.
	 */
	public MchipAdvanceApplet(Context context) throws MicroSDException, NoServiceException, Exception{
		_microsd =  MicroSD.getInstance(context);
		_microsd.enableAPDUChaining(true);
	}

	@Override
	public String getAID() {
		return APPLET_AID;
	}
	
	@Override
	public String getName() {
		return APPLET_NAME;	
	}

	@Override
	public void initTransaction() throws TransactionException {
		// Reads the ATC through GET DATA and keeps it as the baseline for hasTransactionOccured.
		atc = getLastATC();
	}
	
	/**
	 * Sends nothing and leaves atc unchanged, so only initTransaction moves the baseline.
	 */
	@Override
	public void resetTransaction() throws TransactionException {
				
	}
	
	@Override
	public boolean hasTransactionOccured() throws  TransactionException {
		// Reads the card on every call and is true only if the ATC grew strictly: for example,
		// baseline 5 and card 7 gives true, while an equal value gives false.
		if(atc < getLastATC())
			return true;
		else
			return false;
	}
	
	
	@Override
	public byte getTransactionLogSFI() {
		return APPLET_LOG_SFI;
	}

	@Override
	public AbstractTransactionLog processTransactionLog(ResponseAPDU responseAPDU) throws NoTransactionLogException {
		// Empty response data counts as no log. Any other data goes to a parser that slices the
		// first 88 hex characters.
		if(responseAPDU.getDataOutString().equals(""))
			throw new NoTransactionLogException();
		return new MchipAdvanceTransactionLog(responseAPDU.getDataOutString());
	}

	@Override
	public ResponseAPDU select() throws TransactionException {
		try {
			// contact mode
			_microsd.selectMode(MicroSDMode.CONTACT);
			// Cold reset after the mode switch, so the SELECT runs on a freshly reset card in
			// contact mode.
			_microsd.coldReset();
			// The SELECT command carries this applet's AID, built by getAPDUSelect.
			return _microsd.sendAPDU(getAPDUSelect());
		} catch (UnknownModeException e) {
			e.printStackTrace();
		} catch (NoMicroSDException e) {
			e.printStackTrace();
		} catch (WrongModeException e) {
			e.printStackTrace();
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		} catch (WrongRAPDUFormatException e) {
			e.printStackTrace();
		} catch (NoServiceException e) {
			e.printStackTrace();
		}
		// Reached only after a catch has run; the cause is printed, not attached to this
		// exception.
		throw new TransactionException();
	}

	@Override
	public AbstractTransactionLog getLastTransactionLogDetails() throws TransactionException, NoTransactionLogException{
		// Record 1 is the record read as the latest log entry.
		return getTransactionLogDetails((byte)0x01);
	}
	
	@Override
	public AbstractTransactionLog getTransactionLogDetails(byte lastRecord) throws TransactionException, NoTransactionLogException{
		// Reads from log SFI 0x0B. getAPDUReadRecord sets P2 to SFI<<3|4, so 0x0B gives 0x58|4 =
		// 0x5C.
		return processTransactionLog(readRecord(APPLET_LOG_SFI, lastRecord));
	}
	
	@Override
	public ResponseAPDU readRecord(byte SFI, byte recordNumber) throws TransactionException {
		try {
			// No mode switch or reset happens here, so this works on whatever the last select set
			// up.
			return _microsd.sendAPDU(getAPDUReadRecord(SFI, recordNumber));
		} catch (WrongModeException e) {
			e.printStackTrace();
		} catch (NoMicroSDException e) {
			e.printStackTrace();
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		} catch (WrongRAPDUFormatException e) {
			e.printStackTrace();
		} catch (NoServiceException e) {
			e.printStackTrace();
		}
		throw new TransactionException();
	}

	@Override
	public ResponseAPDU getData(String tag) throws TransactionException {
		try {
			return _microsd.sendAPDU(getAPDUGetData(tag));
		} catch (WrongModeException e) {
			e.printStackTrace();
		} catch (NoMicroSDException e) {
			e.printStackTrace();
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		} catch (WrongRAPDUFormatException e) {
			e.printStackTrace();
		} catch (NoServiceException e) {
			e.printStackTrace();
		}
		throw new TransactionException();
	}

	@Override
	public int getLastATC() throws TransactionException {
		// Data-out is treated as a hex string, two characters per byte.
		ResponseAPDU getDataResponse = getData("00C6");
		String dataOut = getDataResponse.getDataOutString();
		// The ATC is the third and fourth bytes (hex characters 4 to 8). For example, data out
		// "ABCD0012" gives 0x0012 = 18.
		return StringTool.hexToInt(dataOut.substring(4, 8));
	}

	@Override
	public int getPINTryCounter() throws TransactionException {
		ResponseAPDU getDataResponse = getData("9F17");
		String dataOut = getDataResponse.getDataOutString();
		// The counter is the fourth byte (hex characters 6 to 8). For example, "A1B2C303" gives 3.
		return StringTool.hexToInt(dataOut.substring(6,8));
	}

	@Override
	public int getTransactionStatus() throws TransactionException {
		try {
			// Takes the status from the cryptogram information data of record 1: "00" is declined,
			// "40" approved and "80" online.
			String code = getLastTransactionLogDetails().getDataElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA);
			if(code.equals("00"))
				return TRANSACTION_DECLINED;
			else if (code.equals("40"))
				return TRANSACTION_APPROVED;
			else if(code.equals("80"))
				return TRANSACTION_ONLINE;
		} catch (NoTransactionLogException e) {
			// A missing log falls through to the TransactionException below, as does any other
			// code value.
			e.printStackTrace();
		}
		
		throw new TransactionException();
	}

	@Override
	public boolean isPINRequired() throws TransactionException {
		// This applet always reports that no PIN is required, and isSecondTapRequired below
		// likewise always reports false.
		return false;
	}
	
	@Override
	public ResponseAPDU verifyPIN(String PIN) throws TransactionException {
		try {
			// Sends a plaintext VERIFY whose PIN block the base class builds and pads with F.
			return _microsd.sendAPDU(getAPDUVerfiyPlainTextPIN(PIN));
		} catch (WrongModeException e) {
			e.printStackTrace();
		} catch (NoMicroSDException e) {
			e.printStackTrace();
		} catch (WrongCAPDUFormatException e) {
			e.printStackTrace();
		} catch (WrongRAPDUFormatException e) {
			e.printStackTrace();
		} catch (NoServiceException e) {
			e.printStackTrace();
		}
		throw new TransactionException();
	}
	
	@Override
	public boolean isSecondTapRequired() throws TransactionException {
		return false;
	}
	
	@Override
	public void stopTransaction() throws TransactionException {
	}
}
