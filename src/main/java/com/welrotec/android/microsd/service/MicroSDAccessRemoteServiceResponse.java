package com.welrotec.android.microsd.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.welrotec.android.microsd.apdu.ResponseAPDU;

/**
 * In the case of a service side exception, the remote service should not thrown it towards the client because it's not 
 * supported by the Binder. This object encapsulates the exception error code and the return value of the service.
 *
 */
public class MicroSDAccessRemoteServiceResponse implements Parcelable {
	/**
	 * The exception error code
	 */
	private String _errorCode;
	/**
	 * The response of the service
	 */
	private Object _response;
	/**
	 * Builds a new object with a response object and the exception value.
	 * 
	 * @param response
	 * @param errorCode
	 */
	public MicroSDAccessRemoteServiceResponse(Object response, String errorCode) {
		_response = response;
		_errorCode = errorCode;
		
	}
	
	/**
	 * Sets the service response.
	 * 
	 * @param response The service response. 
	 */
	public void setResponse(Object response) {
		_response = response;
	}

	/**
	 * Sets the service error code. 
	 * 
	 * @param errorCode The service error code.
	 */
	public void setErrorCode(String errorCode) {
		_errorCode = errorCode;
	}
	
	/**
	 * Returns the response object of the service.
	 * 
	 * @return The response object.
	 */
	public Object getResponse() {
		return _response;
	}
	
	/**
	 * Returns the service error code.
	 * 
	 * @return The exception's error code.
	 */
	public String getErrorCode() {
		return _errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The tag is 1 only for exactly ResponseAPDU, not its subclasses. The reader uses the tag
		// to pick which read call to make.
		boolean isApdu = (_response != null) && (_response.getClass().equals(ResponseAPDU.class));
		if (isApdu) {
			dest.writeByte((byte) 1);
			// The ResponseAPDU is written with writeParcelable so the reader can load it with
			// ResponseAPDU's class loader.
			dest.writeParcelable((ResponseAPDU)_response, flags);
		} else {
			dest.writeByte((byte) 0);
			// Other responses (String, Boolean, int[], null) go through writeValue, which handles
			// the standard Parcel value types.
			dest.writeValue(_response);
		}
		// The error code is written last. The Parcel constructor must read tag, response and error
		// code in this same order.
		dest.writeString(_errorCode);
	}
	
    public static final Parcelable.Creator<MicroSDAccessRemoteServiceResponse> CREATOR = new Parcelable.Creator<MicroSDAccessRemoteServiceResponse>() {
        public MicroSDAccessRemoteServiceResponse createFromParcel(Parcel in) {
            return new MicroSDAccessRemoteServiceResponse(in);
        }
 
        public MicroSDAccessRemoteServiceResponse[] newArray(int size) {
            return new MicroSDAccessRemoteServiceResponse[size];
        }
    };  
    /**
     * Constructor for Parcel
     * 
     * @param in The parcel.
     */
    public MicroSDAccessRemoteServiceResponse(Parcel in) {
    	// The tag byte written by writeToParcel decides how the response is read back. Any value
    	// other than 1 takes the writeValue path.
    	byte b = in.readByte();
    	boolean isApdu = (b == 1);
    	// Deserialize the "real" class
    	if (isApdu) {
    		// ResponseAPDU's own class loader is passed so the parcelable class can be resolved on
    		// the reading side.
    		_response = in.readParcelable(ResponseAPDU.class.getClassLoader());
    	} else {
    		_response = in.readValue(null);
    	}
    	_errorCode = in.readString();
    }
}
