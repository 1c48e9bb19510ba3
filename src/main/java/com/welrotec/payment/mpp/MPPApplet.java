/*
 * Drives a payment applet on a microSD secure element by sending it APDUs. select puts the card in
 * contact mode, cold-resets it and selects the applet by AID, and then getData, readRecord,
 * verifyPIN and the reset commands each send one command through the shared MicroSD instance.
 * Status queries read fixed hex offsets out of getData replies, and log records from SFI 11 become
 * MPPTransactionLog objects. initTransaction stores the card counter in atc, so that
 * hasTransactionOccured can later compare it with a fresh read. Device-layer exceptions caught
 * here are printed and replaced by a TransactionException that carries no cause.
 */
package com.welrotec.payment.mpp;

import android.content.Context;

import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.apdu.CommandAPDU;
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

public class MPPApplet extends AbstractEMVApplet
{
    private static final String APPLET_NAME = "Mobile PayPass";
    private static final String APPLET_AID = "A000000004101011";
    /**
     * Short file identifier of the log records that getTransactionLogDetails reads;
     * getTransactionLogSFI also returns it.
     */
    private static final byte APPLET_LOG_SFI = 11;

    /**
     * Obtained once per applet from MicroSD.getInstance, with APDU chaining switched on before any
     * command is sent.
     */
    private MicroSD _microsd;

    /**
     * Counter snapshot written by initTransaction. It stays 0 until then, so hasTransactionOccured
     * called first returns true whenever the card counter is above 0.
     */
    protected int atc = 0;

    public MPPApplet(Context context) throws MicroSDException, NoServiceException, Exception
    {
        _microsd = MicroSD.getInstance(context);
        _microsd.enableAPDUChaining(true);
    }

    @Override
    public AbstractTransactionLog processTransactionLog(ResponseAPDU response) throws NoTransactionLogException
    {
        // An empty data field means the record holds no log and raises NoTransactionLogException;
        // any other data is parsed at fixed offsets by MPPTransactionLog.
        if (response.getDataOutString().equals("")) throw new NoTransactionLogException();
        else return new MPPTransactionLog(response.getDataOutString());
    }

    @Override
    public ResponseAPDU select() throws TransactionException
    {
        try
        {
            // The mode is set and the card cold-reset before the select command is sent, so a
            // failure in either step ends the call before any APDU goes out.
            _microsd.selectMode(MicroSDMode.CONTACT);
            _microsd.coldReset();
            return _microsd.sendAPDU(getAPDUSelect());
        }
        catch (UnknownModeException e)
        {
            e.printStackTrace();
        }
        catch (NoMicroSDException e)
        {
            e.printStackTrace();
        }
        catch (WrongModeException e)
        {
            e.printStackTrace();
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (WrongRAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (NoServiceException e)
        {
            e.printStackTrace();
        }

        // Reached only after one of the caught exceptions has been printed; the caller sees only a
        // plain TransactionException.
        throw new TransactionException();
    }

    @Override
    public AbstractTransactionLog getLastTransactionLogDetails() throws TransactionException,
            NoTransactionLogException
    {
        // Record 1 is read as the latest log entry.
        return this.getTransactionLogDetails((byte) 1);
    }

    @Override
    public AbstractTransactionLog getTransactionLogDetails(byte number) throws TransactionException,
            NoTransactionLogException
    {
        // readRecord turns device errors into TransactionException, and processTransactionLog
        // turns an empty reply into NoTransactionLogException.
        return this.processTransactionLog(this.readRecord(APPLET_LOG_SFI, number));
    }

    @Override
    public ResponseAPDU readRecord(byte sfi, byte number) throws TransactionException
    {
        try
        {
            return _microsd.sendAPDU(getAPDUReadRecord(sfi, number));
        }
        catch (WrongModeException e)
        {
            e.printStackTrace();
        }
        catch (NoMicroSDException e)
        {
            e.printStackTrace();
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (WrongRAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (NoServiceException e)
        {
            e.printStackTrace();
        }

        throw new TransactionException();
    }

    @Override
    public ResponseAPDU getData(String tag) throws TransactionException
    {
        try
        {
            return _microsd.sendAPDU(getAPDUGetData(tag));
        }
        catch (WrongModeException e)
        {
            e.printStackTrace();
        }
        catch (NoMicroSDException e)
        {
            e.printStackTrace();
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (WrongRAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (NoServiceException e)
        {
            e.printStackTrace();
        }

        throw new TransactionException();
    }

    @Override
    public int getLastATC() throws TransactionException
    {
        // Hex chars 4 to 7 of the reply (bytes 2 and 3) are taken as the counter; for example
        // "012C" there gives 300. A reply shorter than 8 chars throws
        // StringIndexOutOfBoundsException rather than TransactionException.
        return StringTool.hexToInt(getData("00C6").getDataOutString().substring(4, 8));
    }

    @Override
    public int getPINTryCounter() throws TransactionException
    {
        // One byte at hex chars 6 and 7; for example "03" gives 3 remaining tries.
        return StringTool.hexToInt(getData("9F17").getDataOutString().substring(6, 8));
    }

    @Override
    public boolean isPINRequired() throws TransactionException
    {
        // The byte at hex chars 34 and 35 of the reply decides the result: only "02" returns true,
        // and every other value returns false.
        String m_Result = getData("DF51").getDataOutString().substring(34, 36);
        if (m_Result.equals("02")) return true;
        else return false;
    }

    @Override
    public boolean isSecondTapRequired() throws TransactionException
    {
        // The byte at hex chars 14 and 15 is checked. "01" and "11" return true; every other
        // value, whether or not it is one of the four listed, returns false.
        String m_Result = getData("DF51").getDataOutString().substring(14, 16);
        if ((m_Result.equals("01")) || (m_Result.equals("11")))
        {
            return true;
        }
        else if ((m_Result.equals("03")) || (m_Result.equals("13")) || (m_Result.equals("00"))
                || (m_Result.equals("02")))
        {
            return false;
        }
        return false;
    }

    @Override
    public int getTransactionStatus() throws TransactionException
    {
        try
        {
            // CRYPTOGRAM_INFORMATION_DATA is the first byte of the log record. Only "00", "40" and "80" map to 0, 64
            // and 128; any other byte, or no log at all, ends in TransactionException.
            String m_Result = getLastTransactionLogDetails().getDataElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA);
            if (m_Result.equals("00")) return TRANSACTION_DECLINED;
            else if (m_Result.equals("40")) return TRANSACTION_APPROVED;
            else if (m_Result.equals("80")) return TRANSACTION_ONLINE;
        }
        catch (NoTransactionLogException e)
        {
            e.printStackTrace();
        }
        throw new TransactionException();
    }

    @Override
    public ResponseAPDU verifyPIN(String pin) throws TransactionException
    {
        try
        {
            return _microsd.sendAPDU(getAPDUVerfiyPlainTextPIN(pin));
        }
        catch (WrongModeException e)
        {
            e.printStackTrace();
        }
        catch (NoMicroSDException e)
        {
            e.printStackTrace();
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (WrongRAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (NoServiceException e)
        {
            e.printStackTrace();
        }

        throw new TransactionException();
    }

    @Override
    public void initTransaction() throws TransactionException
    {
        // This is the baseline that hasTransactionOccured compares against, so it must run before
        // that call.
        atc = this.getLastATC();
    }

    @Override
    public boolean hasTransactionOccured() throws TransactionException
    {
        // True only if the counter rose: atc 41 with a fresh read of 42 gives true, and equal
        // values give false.
        return (atc < this.getLastATC());
    }

    @Override
    public void stopTransaction() throws TransactionException
    {
        // Stopping sends the same two reset commands as resetTransaction.
        this.resetTransaction();
    }

    @Override
    public void resetTransaction() throws TransactionException
    {
        try
        {
            // "0004" is sent before "0003". If the first send throws, the second command is never
            // sent.
            _microsd.sendAPDU(getAPDUSetResetParameters("0004"));
            _microsd.sendAPDU(getAPDUSetResetParameters("0003"));
            return;
        }
        catch (WrongModeException e)
        {
            e.printStackTrace();
        }
        catch (NoMicroSDException e)
        {
            e.printStackTrace();
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (WrongRAPDUFormatException e)
        {
            e.printStackTrace();
        }
        catch (NoServiceException e)
        {
            e.printStackTrace();
        }

        throw new TransactionException();
    }

    public CommandAPDU getAPDUSetResetParameters(String command)
    {
        CommandAPDU m_APDU = null;
        try
        {
            // The 4-char parameter is placed between "902D" and "00", so "0004" becomes
            // "902D000400". If the constructor rejects the string, the error is printed and null
            // is returned.
            m_APDU = new CommandAPDU("902D" + command + "00");
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }
        return m_APDU;
    }

    @Override
    public String getAID()
    {
        return APPLET_AID;
    }

    @Override
    public String getName()
    {
        return APPLET_NAME;
    }

    @Override
    public byte getTransactionLogSFI()
    {
        return APPLET_LOG_SFI;
    }
}
