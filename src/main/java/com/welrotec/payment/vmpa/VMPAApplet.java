/*
 * Drives an EMV payment applet on a microSD secure element through the MicroSD service. select
 * switches the card to contact mode, cold-resets it and sends SELECT, so it should come before the
 * other commands. A transaction is detected by saving the card's ATC in initTransaction and
 * comparing it in hasTransactionOccured. Its result is read from the first record of the log file,
 * parsed into a VMPATransactionLog. MicroSD-layer exceptions are printed and rethrown as a bare
 * TransactionException, so callers see a single exception type.
 */
package com.welrotec.payment.vmpa;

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

public class VMPAApplet extends AbstractEMVApplet {

	private static final String APPLET_AID = "A0000000031010";
	private static final String APPLET_NAME = "VMPA";
	private static final byte APPLET_LOG_SFI = (byte) 0xA0;

	/**
	 * Obtained from MicroSD.getInstance with the given context; every APDU this applet sends goes
	 * through it.
	 */
	private MicroSD _microsd;
	/**
	 * The baseline ATC, which stays 0 until initTransaction stores the card's value.
	 */
	protected int atc = 0;

	public VMPAApplet(Context appContext) throws MicroSDException,
			NoServiceException, Exception {
		super();
		_microsd = MicroSD.getInstance(appContext);
		// Chaining is enabled once here and applies to every later sendAPDU made through _microsd.
		_microsd.enableAPDUChaining(true);
	}

	@Override
	public AbstractTransactionLog processTransactionLog(ResponseAPDU rapdu)
			throws NoTransactionLogException {
		// An empty data field is treated as no record instead of being passed to the parser, which
		// needs at least 82 characters.
		if (rapdu.getDataOutString().equals("")) {
			throw new NoTransactionLogException();
		} else {
			return new VMPATransactionLog(rapdu.getDataOutString());
		}
	}

	@Override
	public ResponseAPDU select() throws TransactionException {
		try {
			_microsd.selectMode(MicroSDMode.CONTACT);
			// The cold reset runs on every select, so calling select again restarts the card
			// session.
			_microsd.coldReset();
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
		// Reached only after one of the listed microSD exceptions; other runtime exceptions
		// propagate unchanged.
		throw new TransactionException();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welrotec.payment.generic.AbstractEMVApplet#getLastTransactionLogDetails
	 * ()
	 */
	@Override
	public AbstractTransactionLog getLastTransactionLogDetails()
			throws TransactionException, NoTransactionLogException {
		// Record 1 of the log file is taken to be the latest entry.
		return getTransactionLogDetails((byte) 1);
	}

	@Override
	public AbstractTransactionLog getTransactionLogDetails(byte recordNumber)
			throws TransactionException, NoTransactionLogException {
		// Reads the record at APPLET_LOG_SFI and parses it; an empty response becomes
		// NoTransactionLogException.
		return processTransactionLog(readRecord(APPLET_LOG_SFI, recordNumber));
	}

	@Override
	public ResponseAPDU readRecord(byte sfi, byte recordNumber)
			throws TransactionException {
		try {
			// Any SFI can be passed here; only getTransactionLogDetails fixes it to the log file.
			return _microsd.sendAPDU(getAPDUReadRecord(sfi, recordNumber));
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
			// The command is built by getAPDUGetData from the tag string, for example "9F36" in
			// getLastATC.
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
		// The counter comes from the GET DATA response for tag 9F36: hex chars 6-9 are data bytes
		// 3-4, read as a 16-bit counter. A response shorter than 10 characters throws
		// StringIndexOutOfBoundsException.
		String atc9F36 = getData("9F36").getDataOutString().substring(6, 10);
		// Example: a data string "9F3602001A" yields "001A", which is passed to
		// StringTool.hexToInt.
		return StringTool.hexToInt(atc9F36);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welrotec.payment.generic.AbstractEMVApplet#getTransactionStatus()
	 */
	@Override
	public int getTransactionStatus() throws TransactionException {
		// CRYPTOGRAM_INFORMATION_DATA of the last log entry is a two-hex-digit status. "00", "40" and "80" map to
		// their values 0, 64 and 128. Any other value, or no log at all, ends in
		// TransactionException.
		String transactionLogStatus;
		try {
			// A TransactionException from reading the record passes straight through; only
			// NoTransactionLogException is caught here and converted.
			transactionLogStatus = getLastTransactionLogDetails().getDataElement(
					AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA);
			if (transactionLogStatus.equals("00"))
				return TRANSACTION_DECLINED;
			else {
				if (transactionLogStatus.equals("40"))
					return TRANSACTION_APPROVED;
				else {
					if (transactionLogStatus.equals("80"))
						return TRANSACTION_ONLINE;
				}
			}
		} catch (NoTransactionLogException e) {
			e.printStackTrace();
		}
		throw new TransactionException();
	}

	@Override
	public ResponseAPDU verifyPIN(String pin) throws TransactionException {
		try {
			// The PIN goes to the card in plain text via getAPDUVerfiyPlainTextPIN, and the
			// response is returned without its status word being checked.
			return _microsd.sendAPDU(getAPDUVerfiyPlainTextPIN(pin));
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
	public int getPINTryCounter() throws TransactionException {
		// Always returns 0; no command is sent to the card.
		return 0;
	}

	@Override
	public void initTransaction() throws TransactionException {
		// Save the current ATC to detect a later transaction
		atc = getLastATC();
	}

	/**
	 * Example: if initTransaction stored 26, a later ATC of 27 returns true and 26 returns false.
	 * Without initTransaction the baseline is 0, so any positive ATC returns true.
	 */
	@Override
	public boolean hasTransactionOccured() throws TransactionException {
		// A transaction has occurred if the ATC increased since initTransaction
		if (atc < getLastATC()) {
			// A transaction has occured
			return true;
		} else {
			// no transaction
			return false;
		}
	}

	@Override
	public String getAID() {
		return APPLET_AID;
	}

	@Override
	public byte getTransactionLogSFI() {
		return APPLET_LOG_SFI;
	}

	@Override
	public String getName() {
		return APPLET_NAME;
	}

	/**
	 * Leaves atc unchanged, so the baseline from the last initTransaction still applies.
	 */
	@Override
	public void resetTransaction() throws TransactionException {
	}

	/**
	 * This and isPINRequired return fixed answers without querying the card.
	 */
	@Override
	public boolean isSecondTapRequired() throws TransactionException {
		return false;
	}

	@Override
	public boolean isPINRequired() throws TransactionException {
		return false;
	}

	/**
	 * No-op: nothing on the card or in atc is changed.
	 */
	@Override
	public void stopTransaction() throws TransactionException {
	}
	
}
