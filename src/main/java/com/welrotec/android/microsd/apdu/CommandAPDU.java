package com.welrotec.android.microsd.apdu;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

/**
 * Represents a CAPDU that to be sent to the microSD
 */
public class CommandAPDU implements Parcelable {

	/**
	 * ISO/IEC 7816-4 cases: 1 is header only, 2 adds Le, 3 adds Lc and data, 4 has Lc, data and
	 * Le.
	 */
	public static final int CASE_1 = 1;
	public static final int CASE_2 = 2;
	public static final int CASE_3 = 3;
	public static final int CASE_4 = 4;
	
	private int _apduCase = 0;  
	private String _cla; //class of instruction
	private String _ins; //Instruction
	private String _p1; //parameter 1
	private String _p2; //parameter 2
	private String _lc; //Length of data to send
	private String _datain; //Data to send
	private String _le;	//Max length of data to be send back by the card

	/**
     * The CREATOR for those class
     */
    public static final Parcelable.Creator<CommandAPDU> CREATOR = new Parcelable.Creator<CommandAPDU>() {
        @Override
        public CommandAPDU createFromParcel(Parcel in) {
            return new CommandAPDU(in);
        }

        @Override
        public CommandAPDU[] newArray(int size) {
            return new CommandAPDU[size];
        }
    };

	public CommandAPDU (Parcel in) {
		super();
		// Read order must match writeToParcel.
		_cla = in.readString();
		_ins = in.readString();
		_p1 = in.readString();
		_p2 = in.readString();
		_lc = in.readString();
		_datain = in.readString();
		_le = in.readString();
		_apduCase = in.readInt();
	}

	/**
	 * Copy constructor for command APDU.
	 * 
	 * @param commandAPDU the command APDU to be copied
	 */
	public CommandAPDU(CommandAPDU commandAPDU) {
		super();
		
		_apduCase = commandAPDU.getCase();
		_cla = commandAPDU.getCla();
		_ins = commandAPDU.getIns();
		_p1 = commandAPDU.getP1();
		_p2 = commandAPDU.getP2();
		_lc = commandAPDU.getLc();
		_datain = commandAPDU.getDataIn();
		_le = commandAPDU.getLe();
	}
	
	/**
	 * Constructor for a CommandAPDU.
	 * 
	 * @param apdu Hexadecimal coded APDU
	 * @throws WrongCAPDUFormatException In case the APDU has wrong format
	 */
	public CommandAPDU(String apdu) throws WrongCAPDUFormatException {
		// Parses hex text. A length of 8 gives case 1 and a length of 10 is always header plus Le
		// (case 2). For longer input, byte 5 is Lc. Example: "00A40400023F00" gives Lc 02, data
		// 3F00, case 3.
		super();

		if (apdu.length() % 2 != 0)
			throw new WrongCAPDUFormatException();

		String ins, cla, p1, p2, lc, datain, le;

		// Length check
		if (apdu.length() < 8) {
			throw new WrongCAPDUFormatException();
		} else {
			// Compute the CAPDU
			cla = apdu.substring(0, 2);
			ins = apdu.substring(2, 4);
			p1 = apdu.substring(4, 6);
			p2 = apdu.substring(6, 8);
			if (apdu.length() == 10) {
				le = apdu.substring(8, 10);
				datain = "";
				lc = "";
			} else if (apdu.length() > 10) {
				lc = apdu.substring(8, 10);
				int lc_int = StringTool.hexToInt(lc);
				if (lc_int != 0) {
					try {
						// Throws when the input holds fewer data bytes than Lc declares.
						datain = apdu.substring(10, 10 + 2 * lc_int);
					} catch (Exception e) {
						throw new WrongCAPDUFormatException();
					}
				} else {
					datain = "";
				}
				// At most one Le byte is read; anything after it is not kept.
				if (apdu.length() > 10 + 2 * lc_int) {
					try {
						le = apdu.substring(10 + 2 * lc_int, 12 + 2 * lc_int);
					} catch (Exception e) {
						throw new WrongCAPDUFormatException();
					}
				} else {
					le = "";
				}
			} else {
				lc = "";
				datain = "";
				le = "";
			}
			CommandAPDU commandAPDU;
			try {
				// Delegates to the field constructor so that validation and case detection follow
				// the same rules.
				commandAPDU = new CommandAPDU(cla, ins, p1, p2, lc, datain, le);
			} catch (WrongCAPDUFormatException e) {
				throw e;
			}
			_apduCase = commandAPDU.getCase();
			_cla = commandAPDU.getCla();
			_ins = commandAPDU.getIns();
			_p1 = commandAPDU.getP1();
			_p2 = commandAPDU.getP2();
			_lc = commandAPDU.getLc();
			_datain = commandAPDU.getDataIn();
			_le = commandAPDU.getLe();
		}
	}

	/**
	 * Constructor for a CommandAPDU.
	 * 
	 * @param cla Class of instruction
	 * @param ins Instruction
	 * @param p1 param1 of the APDU
	 * @param p2 param2 of the APDU
	 * @param lc Length code of the APDU
	 * @param datain Data of the APDU
	 * @param le Max length of data to be send back by the card
	 */
	public CommandAPDU(String cla, String ins, String p1, String p2, String lc, String datain, String le) throws WrongCAPDUFormatException {
		super();
		// Header fields must be exactly two hex characters. Lc and Le must each be two characters
		// or empty.
		if ((cla.length() != 2) || (ins.length() != 2) || (p1.length() != 2) || (p2.length() != 2))
			throw new WrongCAPDUFormatException();
		_cla = cla;
		_ins = ins;
		_p1 = p1;
		_p2 = p2;
		_apduCase = CASE_1;
		if ((lc.length() == 2)) {
			_lc = lc;
			// Lc must equal the data byte count, e.g. Lc "02" with "3F00". Lc "00" with empty data
			// is accepted as case 3.
			if (StringTool.hexToInt(lc) != datain.length()/2) {
				throw new WrongCAPDUFormatException();
			} else {
				_apduCase = CASE_3;
				_datain = datain;
			}
		} else if ((lc.equals("")) || (lc == null)) {
			_lc = "";
			_datain = "";
		} else {
			throw new WrongCAPDUFormatException();
		}
		if ((le.length() == 2)) {
			_le = le;
			_apduCase = CASE_2;			
		} else if ((le.equals("")) || (le == null)) {
			_le = "";
		} else {
			throw new WrongCAPDUFormatException();
		}
		// When both Lc and Le are present, the case becomes 4, overriding the earlier case 3 or 2.
		if (!((_le.equals("")) || (_lc.equals("")))) {
			_apduCase = CASE_4;
		}
	}

	/**
	 * Constructor for a CommandAPDU.
	 * 
	 * @param cla Class of instruction
	 * @param ins Instruction
	 * @param p1 param1 of the APDU
	 * @param p2 param2 of the APDU
	 * @param lc Length code of the APDU
	 * @param datain Data of the APDU
	 * @param le Max length of data to be send back by the card
	 */
	public CommandAPDU(byte cla, byte ins, byte p1, byte p2, byte lc, byte[] datain, byte le) throws WrongCAPDUFormatException {
		this(ByteTool.toHex(cla), ByteTool.toHex(ins), ByteTool.toHex(p1), ByteTool.toHex(p2), ByteTool.toHex(lc), ByteTool.arrayToHexString(datain), ByteTool.toHex(le));
	}

	/**
	 * Return the case number of the APDU
	 * 
	 * @return case number
	 */
	public int getCase() {
		return _apduCase;
	}
	
	/**
	 * Return the class of instruction
	 * 
	 * @return class of instruction
	 */
	public String getCla() {
		return _cla;
	}

	/**
	 * Return the instruction of the APDU
	 * 
	 * @return instruction of the APDU
	 */
	public String getIns() {
		return _ins;
	}

	/**
	 * Return param 1 of the APDU
	 * 
	 * @return param 1 of the APDU
	 */
	public String getP1() {
		return _p1;
	}

	/**
	 * Return param 2 of the APDU
	 * 
	 * @return param 2 of the APDU
	 */
	public String getP2() {
		return _p2;
	}

	/**
	 * Return length code of the APDU
	 * 
	 * @return length code of the APDU
	 */
	public String getLc() {
		return _lc;
	}

	/**
	 * Return data of the APDU
	 * 
	 * @return data of the APDU
	 */
	public String getDataIn() {
		return _datain;
	}

	/**
	 * Return Le of the APDU
	 * 
	 * @return Le of the APDU
	 */
	public String getLe() {
		return _le;
	}

	/**
	 * Concatenate various element in a single one, to build an APDUCommand
	 * 
	 * @return Hexa coded APDU
	 */
	@Override
	public String toString() {
		// Empty Lc, data or Le add nothing, so the result is the hex wire form of the command.
		StringBuffer sb = new StringBuffer(_cla);
		sb.append(_ins);
		sb.append(_p1);
		sb.append(_p2);
		sb.append(_lc);
		sb.append(_datain);
		sb.append(_le);

		return sb.toString();
	}
	
	/**
	 * Returns the byte[] representation of that APDU
	 * 
	 * @return byte[] format (CLA | INS | ...)
	 */
	public byte[] toByteArray() {
		return StringTool.hexToByteArray(this.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_cla);
		dest.writeString(_ins);
		dest.writeString(_p1);
		dest.writeString(_p2);
		dest.writeString(_lc);
		dest.writeString(_datain);
		dest.writeString(_le);
		dest.writeInt(_apduCase);
	}
}
