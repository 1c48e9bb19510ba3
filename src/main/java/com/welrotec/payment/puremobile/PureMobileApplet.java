/*
 * Drives a second payment applet on the same microSD secure element. It uses the same select,
 * readRecord, getData and verifyPIN command path, reads log records from SFI 16 and parses them
 * with PureMobileTransactionLog. Its status methods all read the reply to tag 00D6: bit 0x80 of
 * the byte at hex chars 10 and 11 marks the kernel active, the byte at chars 14 and 15 holds
 * status bits, and chars 84 to 87 hold a counter. initTransaction saves that byte and that counter
 * into ctlesPTHCCID and ctlesPTHATC, and hasTransactionOccured compares a fresh read with them. It
 * also builds the flag-update command used by resetTransaction and a set-status command.
 */
package com.welrotec.payment.puremobile;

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
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.exception.TransactionException;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class PureMobileApplet extends AbstractEMVApplet
{
    private static final String APPLET_NAME = "PURE Mobile";
    private static final String APPLET_AID = "D9999999991010";
    /**
     * Short file identifier of the log records that getTransactionLogDetails reads.
     */
    private static final byte APPLET_LOG_SFI = 16;

    private MicroSD _microsd;

    /**
     * Snapshot fields filled by initTransaction from the 00D6 reply. They are written only when
     * the kernel is active, so otherwise they keep their earlier values, "" and 0 at first.
     */
    protected String ctlesPTHCCID = "";
    protected int ctlesPTHATC = 0;

    public PureMobileApplet(Context context) throws MicroSDException, NoServiceException, Exception
    {
        _microsd = MicroSD.getInstance(context);
        _microsd.enableAPDUChaining(true);
    }

    @Override
    public AbstractTransactionLog processTransactionLog(ResponseAPDU response) throws NoTransactionLogException
    {
        if (response.getDataOutString().equals("")) throw new NoTransactionLogException();
        else return new PureMobileTransactionLog(response.getDataOutString());
    }

    @Override
    public ResponseAPDU select() throws TransactionException
    {
        try
        {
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

        throw new TransactionException();
    }

    @Override
    public AbstractTransactionLog getLastTransactionLogDetails() throws TransactionException,
            NoTransactionLogException
    {
        // Record 1 is read as the latest log entry.
        return this.getTransactionLogDetails((byte) 0x01);
    }

    @Override
    public AbstractTransactionLog getTransactionLogDetails(byte number) throws TransactionException,
            NoTransactionLogException
    {
        // An empty reply becomes NoTransactionLogException, and device errors become
        // TransactionException.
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
        // Hex chars 6 to 9 of the reply are taken as the counter; for example "0015" gives 21.
        return StringTool.hexToInt(getData("9F36").getDataOutString().substring(6, 10));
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
        //Check if the kernel is active
        ResponseAPDU response = getData("00D6");
        // Both tests must pass: the kernel-active bit is set, and the low three bits of the byte
        // at chars 14 and 15 equal 4. For example, byte 84 masks to "04" and returns true, while
        // 85 masks to "05" and returns false.
        if ((StringTool.and(response.getDataOutString().substring(10, 12),"80").equals("80")) // Kernel Active?
                &&(StringTool.and(response.getDataOutString().substring(14, 16),"07").equals("04")))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSecondTapRequired() throws TransactionException
    {
        // A second tap is reported exactly when isPINRequired is true, and that costs a separate
        // 00D6 read.
        return this.isPINRequired();
    }

    @Override
    public int getTransactionStatus() throws TransactionException
    {
        //Check if the kernel is active
        ResponseAPDU response = getData("00D6");
        if (StringTool.and(response.getDataOutString().substring(10, 12),"80").equals("80")) // Kernel Active?
        {
            // Only the top two bits of the status byte count. "00" means declined, "40" approved
            // and "80" online, while "C0" or an inactive kernel ends in TransactionException.
            String m_Result = StringTool.and(response.getDataOutString().substring(14, 16),"C0");
            if (m_Result.equals("00")) return TRANSACTION_DECLINED;
            else if (m_Result.equals("40")) return TRANSACTION_APPROVED;
            else if (m_Result.equals("80")) return TRANSACTION_ONLINE;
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
        //Check if the kernel is active, if so retrieve CCID and ATC
        String m_CurrentCCID;
        int m_CurrentATC;
        ResponseAPDU response = getData("00D6"); // Kernel Active?
        if (StringTool.and(response.getDataOutString().substring(10, 12),"80").equals("80"))
        {
            m_CurrentCCID = response.getDataOutString().substring(14, 16);
            // The counter comes from hex chars 84 to 87, so the reply must be at least 88 chars
            // long or substring throws.
            m_CurrentATC = StringTool.hexToInt(response.getDataOutString().substring(84, 88));

            // Both fields change together, and only in this branch.
            ctlesPTHCCID = m_CurrentCCID;

            ctlesPTHATC = m_CurrentATC;
        }
    }

    @Override
    public boolean hasTransactionOccured() throws TransactionException
    {
        //Check if the kernel is active, if so retrieve CCID and ATC
        String m_CurrentCCID = "";
        int m_CurrentATC = 0;
        ResponseAPDU response = getData("00D6");
        // If the kernel is inactive, the current values stay 0 and "". The result is then false,
        // unless the snapshot counter is 0 and a non-empty status byte was stored, which gives
        // true.
        if (StringTool.and(response.getDataOutString().substring(10, 12),"80").equals("80"))
        {
            m_CurrentCCID = response.getDataOutString().substring(14, 16);
            m_CurrentATC = StringTool.hexToInt(response.getDataOutString().substring(84, 88));
        }

        // A higher counter always counts as a transaction. An equal counter counts only if the
        // status byte changed; for example, a snapshot of 0010 with 84 and a read of 0010 with 44
        // returns true.
        if (ctlesPTHATC < m_CurrentATC) return true;
        else if (ctlesPTHATC == m_CurrentATC)
        {
            if (m_CurrentCCID.equals(ctlesPTHCCID))
            {
                return false;
            }
            return true;
        }

        // A counter lower than the snapshot returns false.
        return false;
    }

    /**
     * Sends nothing, unlike resetTransaction.
     */
    @Override
    public void stopTransaction() throws TransactionException
    {
    }

    @Override
    public void resetTransaction() throws TransactionException
    {
        try
        {
            // The single flag-update command is sent, and device errors fall through to
            // TransactionException.
            _microsd.sendAPDU(getAPDUMobileApplicationFlagUpdate());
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

    public CommandAPDU getAPDUMobileApplicationFlagUpdate()
    {
        CommandAPDU apdu = null;
        try
        {
            // This is a fixed command string. A rejected format is printed, and null is returned.
            apdu = new CommandAPDU("80D1010000");
        }
        catch (WrongCAPDUFormatException e)
        {
            e.printStackTrace();
        }

        return apdu;
    }

    public CommandAPDU getAPDUMobileApplicationSetStatus(boolean ApplicationState, boolean SecondTapFlag)
    {
        CommandAPDU m_APDU = null;
        String m_Capdu;
        // ApplicationState picks the fourth header byte, 01 when true and 00 when false.
        int m_Application = 0x00;
        if (ApplicationState)
        {
            m_Application = 0x01;
        }

        // When inactive, the data is "8300" and SecondTapFlag is ignored. When active,
        // SecondTapFlag true gives "830100" and false gives "830101".
        if (!ApplicationState)
        {
            m_Capdu = "8300";
        }
        else
        {
            if (SecondTapFlag)
            {
                m_Capdu = "830100";
            }
            else
            {
                m_Capdu = "830101";
            }
        }
        try
        {
            // The command is "80F001", the state byte, the length from StringTool.getByteCount,
            // the data, then "00". For example, active without a second tap gives "80F00101", the
            // count of 3 data bytes, "830101" and "00".
            m_APDU = new CommandAPDU("80F001" + ByteTool.toHex((byte) m_Application) + StringTool.getByteCount(m_Capdu) + m_Capdu + "00");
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
