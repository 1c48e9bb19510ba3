/*
 * Carries each method as a numbered binder transaction. A Proxy call writes the interface token
 * and arguments, transacts synchronously and, for methods that answer, reads a presence flag then
 * the response; Stub.onTransact checks the token, reads the arguments in the same order, runs the
 * implementation and writes no-exception followed by that flag and response. The four void methods
 * carry nothing after the exception header. Both sides must agree on the codes, the descriptor and
 * the argument order, or calls reach the wrong method or misread the parcel.
 */
package com.welrotec.android.microsd.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.welrotec.android.microsd.apdu.CommandAPDU;

/**
 * Binder interface of the remote microSD access service (another app on the device), in the form
 * the AIDL compiler gives: Stub is the service side, Stub.Proxy the client side of another process.
 */
public interface IMicroSDAccessRemoteService extends IInterface {

	void startFieldPulling() throws RemoteException;

	void stopFieldPulling() throws RemoteException;

	void registerAppWakeUp(String name, String packageName) throws RemoteException;

	void unregisterAppWakeUp(String name, String packageName) throws RemoteException;

	MicroSDAccessRemoteServiceResponse init() throws RemoteException;

	MicroSDAccessRemoteServiceResponse selectMode(byte mode) throws RemoteException;

	MicroSDAccessRemoteServiceResponse getCurrentMode() throws RemoteException;

	MicroSDAccessRemoteServiceResponse enableAPDUChaining(boolean enable) throws RemoteException;

	MicroSDAccessRemoteServiceResponse coldReset() throws RemoteException;

	MicroSDAccessRemoteServiceResponse warmReset() throws RemoteException;

	MicroSDAccessRemoteServiceResponse getFieldPresence() throws RemoteException;

	MicroSDAccessRemoteServiceResponse getFirmwareVersion() throws RemoteException;

	MicroSDAccessRemoteServiceResponse sendAPDU(CommandAPDU apdu) throws RemoteException;

	MicroSDAccessRemoteServiceResponse getAntennaXYAbsoluteLocation() throws RemoteException;

	public static abstract class Stub extends Binder implements IMicroSDAccessRemoteService {
		/**
		 * Interface token: each proxy call writes it, onTransact enforces it and
		 * queryLocalInterface looks it up, so both processes need the same string.
		 */
		private static final String DESCRIPTOR = "com.welrotec.android.microsd.service.IMicroSDAccessRemoteService";
		/**
		 * The codes' order is the wire contract: onTransact's range check assumes they are
		 * contiguous from FIRST_CALL_TRANSACTION, and its answer test assumes the four void
		 * methods come before init.
		 */
		static final int TRANSACTION_startFieldPulling = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopFieldPulling = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registerAppWakeUp = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_unregisterAppWakeUp = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_selectMode = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getCurrentMode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_enableAPDUChaining = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_coldReset = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_warmReset = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getFieldPresence = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getFirmwareVersion = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_sendAPDU = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getAntennaXYAbsoluteLocation = IBinder.FIRST_CALL_TRANSACTION + 13;

		public Stub() {
			// Registers this object so queryLocalInterface finds it and asInterface skips the
			// proxy inside the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service itself when it lives in this process, else a proxy that transacts with it.
		 */
		public static IMicroSDAccessRemoteService asInterface(IBinder obj) {
			// A null binder gives a null interface.
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMicroSDAccessRemoteService) {
				return (IMicroSDAccessRemoteService) local;
			}
			// A new proxy per call; none is cached.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's request for the interface name with the descriptor.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Other codes go to Binder's own handling, which returns false for ones it does not
			// know.
			if (code < TRANSACTION_startFieldPulling || code > TRANSACTION_getAntennaXYAbsoluteLocation) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the caller wrote a different token.
			data.enforceInterface(DESCRIPTOR);
			MicroSDAccessRemoteServiceResponse result = null;
			switch (code) {
			case TRANSACTION_startFieldPulling: startFieldPulling(); break;
			case TRANSACTION_stopFieldPulling: stopFieldPulling(); break;
			// name is read before packageName, the order Proxy writes them.
			case TRANSACTION_registerAppWakeUp: registerAppWakeUp(data.readString(), data.readString()); break;
			case TRANSACTION_unregisterAppWakeUp: unregisterAppWakeUp(data.readString(), data.readString()); break;
			case TRANSACTION_init: result = init(); break;
			case TRANSACTION_selectMode: result = selectMode(data.readByte()); break;
			case TRANSACTION_getCurrentMode: result = getCurrentMode(); break;
			case TRANSACTION_enableAPDUChaining: result = enableAPDUChaining(data.readInt() != 0); break;
			case TRANSACTION_coldReset: result = coldReset(); break;
			case TRANSACTION_warmReset: result = warmReset(); break;
			case TRANSACTION_getFieldPresence: result = getFieldPresence(); break;
			case TRANSACTION_getFirmwareVersion: result = getFirmwareVersion(); break;
			case TRANSACTION_sendAPDU:
				// A flag of 0 means a null apdu; otherwise the parcelable follows.
				result = sendAPDU(data.readInt() != 0 ? CommandAPDU.CREATOR.createFromParcel(data) : null);
				break;
			// Reached only by getAntennaXYAbsoluteLocation: the range check admits fourteen codes
			// and the other thirteen have cases.
			default: result = getAntennaXYAbsoluteLocation(); break;
			}
			reply.writeNoException();
			// Only codes from init on answer: 1 plus the response, or 0 for null, which the proxy
			// turns back into null; void calls end after the exception header.
			if (code >= TRANSACTION_init) {
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, 0);
				} else {
					reply.writeInt(0);
				}
			}
			return true;
		}

		private static class Proxy implements IMicroSDAccessRemoteService {
			/**
			 * The binder handed to asInterface; every call transacts on it and asBinder returns
			 * it.
			 */
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			/** Sends one call; the args writer fills the request after the interface token. */
			private MicroSDAccessRemoteServiceResponse call(int code, boolean answers, Args args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (args != null) {
						args.write(data);
					}
					remote.transact(code, data, reply, 0);
					reply.readException();
					if (answers && reply.readInt() != 0) {
						return MicroSDAccessRemoteServiceResponse.CREATOR.createFromParcel(reply);
					}
					return null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Writes a call's arguments after the token; null for calls without arguments.
			 */
			private interface Args {
				void write(Parcel data);
			}

			@Override
			public void startFieldPulling() throws RemoteException {
				call(TRANSACTION_startFieldPulling, false, null);
			}

			@Override
			public void stopFieldPulling() throws RemoteException {
				call(TRANSACTION_stopFieldPulling, false, null);
			}

			@Override
			public void registerAppWakeUp(final String name, final String packageName) throws RemoteException {
				// Written name first, then packageName, as onTransact reads them.
				call(TRANSACTION_registerAppWakeUp, false, d -> { d.writeString(name); d.writeString(packageName); });
			}

			@Override
			public void unregisterAppWakeUp(final String name, final String packageName) throws RemoteException {
				call(TRANSACTION_unregisterAppWakeUp, false, d -> { d.writeString(name); d.writeString(packageName); });
			}

			@Override
			public MicroSDAccessRemoteServiceResponse init() throws RemoteException {
				return call(TRANSACTION_init, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse selectMode(final byte mode) throws RemoteException {
				return call(TRANSACTION_selectMode, true, d -> d.writeByte(mode));
			}

			@Override
			public MicroSDAccessRemoteServiceResponse getCurrentMode() throws RemoteException {
				return call(TRANSACTION_getCurrentMode, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse enableAPDUChaining(final boolean enable) throws RemoteException {
				// true travels as 1, false as 0, matching onTransact's nonzero test.
				return call(TRANSACTION_enableAPDUChaining, true, d -> d.writeInt(enable ? 1 : 0));
			}

			@Override
			public MicroSDAccessRemoteServiceResponse coldReset() throws RemoteException {
				return call(TRANSACTION_coldReset, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse warmReset() throws RemoteException {
				return call(TRANSACTION_warmReset, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse getFieldPresence() throws RemoteException {
				return call(TRANSACTION_getFieldPresence, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse getFirmwareVersion() throws RemoteException {
				return call(TRANSACTION_getFirmwareVersion, true, null);
			}

			@Override
			public MicroSDAccessRemoteServiceResponse sendAPDU(final CommandAPDU apdu) throws RemoteException {
				// Presence flag 1 then the apdu, or 0 for null, as onTransact reads it.
				return call(TRANSACTION_sendAPDU, true, d -> {
					if (apdu != null) {
						d.writeInt(1);
						apdu.writeToParcel(d, 0);
					} else {
						d.writeInt(0);
					}
				});
			}

			@Override
			public MicroSDAccessRemoteServiceResponse getAntennaXYAbsoluteLocation() throws RemoteException {
				return call(TRANSACTION_getAntennaXYAbsoluteLocation, true, null);
			}
		}
	}
}
