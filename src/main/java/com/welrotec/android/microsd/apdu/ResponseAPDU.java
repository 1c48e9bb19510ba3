package com.welrotec.android.microsd.apdu;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.osmosis.hexparse.ByteTool;
import com.welrotec.osmosis.hexparse.StringTool;

/**
 * Represents a RAPDU, received from the microSD
 */
public class ResponseAPDU implements Parcelable {

	private String _dataOut; //Data from the SE
	private String _sw;	//SW from the SE

	public ResponseAPDU(Parcel in) {
		_dataOut = in.readString();
		_sw = in.readString();
	}
	
    public static final Parcelable.Creator<ResponseAPDU> CREATOR = new Parcelable.Creator<ResponseAPDU>() {
        @Override
        public ResponseAPDU createFromParcel(Parcel in) {
            return new ResponseAPDU(in);
        }

        @Override
        public ResponseAPDU[] newArray(int size) {
            return new ResponseAPDU[size];
        }
    };
	/**
	 * Default constructor for 'empty'  response APDU.
	 */
	public ResponseAPDU() throws WrongRAPDUFormatException {
		this("", "");
	}
	
	/**
	 * Constructor for a ResponseAPDU given in hexadecimal representation.
	 * 
	 * @param rapdu Hexa coded RAPDU
	 * @throws WrongRAPDUFormatException In case the RAPDU has wrong format
	 */
	public ResponseAPDU(String rapdu) throws WrongRAPDUFormatException {
		super();

		// The last four hex characters are SW1SW2 and the rest is data. Example: "6F109000" gives
		// data "6F10" and SW "9000". Empty input gives both fields empty; null leaves both fields
		// null.
		if (rapdu != null) {
			if (!rapdu.equals("")) {
				if ((rapdu.length() < 4) || (rapdu.length() % 2 != 0))
					throw new WrongRAPDUFormatException();

				_sw = rapdu.substring(rapdu.length() - 4);
				_dataOut = "";
				if (rapdu.length() > 4)
					_dataOut = rapdu.substring(0, rapdu.length() - 4);
			} else {
				_dataOut = "";
				_sw = "";
			}
		}

	}

	/**
	 * Constructor for a ResponseAPDU given DataOut and SW1,SW2.
	 * 
	 * @param dataOut DataOut field of the RAPDU
	 * @param sw1 Sw1 field of the RAPDU
	 * @param sw2 sw2 field of the RAPDU
	 */
	public ResponseAPDU(byte[] dataOut, byte sw1, byte sw2) {
		super();
		
		_dataOut = ByteTool.arrayToHexString(dataOut);
		_sw = ByteTool.toHex(sw1) + ByteTool.toHex(sw2);
	}

	/**
	 * Constructor for a ResponseAPDU given DataOut and SW.
	 * 
	 * @param dataOut DataOut field of the RAPDU in hexadecimal representation
	 * @param sw SW field of the RAPDU in hexadecimal representation
	 */
	public ResponseAPDU(String dataOut, String sw) throws WrongRAPDUFormatException {
		// The two parts are joined and then split again, so the split is right only when sw is
		// four characters or both are empty.
		this(dataOut + sw);
	}

	/**
	 * Return the SW of the RAPDU
	 * 
	 * @return SW of the RAPDU
	 */
	public int getSw() {
		// Returns 0 when there is no SW.
		if (_sw.equals("")) {
			return 0;
		} else {
			// The short casts can go negative; the final mask brings the value back to 0..0xFFFF.
			// Example: "9000" gives short -28672 plus 0, masked to 36864 (0x9000).
			short sw1 = (short) (((StringTool.hexToInt(_sw.substring(0, 2))) & 0xff) << 8);
			short sw2 = (short) ((StringTool.hexToInt(_sw.substring(2, 4))) & 0xff);
			return (sw1 + sw2) & 0x0000ffff;
		}
	}

	/**
	 * Return the SW of the RAPDU as an hexadecimal string
	 * 
	 * @return SW as String of the RAPDU
	 */
	public String getSWString() {
		return _sw;
	}

	/**
	 * Return the DataOut field of the RAPDU
	 * 
	 * @return DataOut field of the RAPDU
	 */
	public byte[] getDataOut() {
		return StringTool.hexToByteArray(_dataOut);
	}

	/**
	 * Return the DataOut field of the RAPDU as an hexadecimal string
	 * 
	 * @return DataOut field of the RAPDU as an hexadecimal string
	 */
	public String getDataOutString() {
		return _dataOut;
	}
	
	@Override
	public String toString() {
		return _dataOut + _sw;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(_dataOut);
		dest.writeString(_sw);
	}
}
