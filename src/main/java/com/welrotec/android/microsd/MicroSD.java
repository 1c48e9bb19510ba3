package com.welrotec.android.microsd;

import android.content.Context;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.apdu.exception.WrongCAPDUFormatException;
import com.welrotec.android.microsd.apdu.exception.WrongRAPDUFormatException;
import com.welrotec.android.microsd.exception.FileCreatedException;
import com.welrotec.android.microsd.exception.MicroSDException;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnknownModeException;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.field.FieldStateWatcher;
import com.welrotec.android.microsd.field.IFieldState;
import com.welrotec.android.microsd.service.IMicroSDAccess;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceClient;
import com.welrotec.android.microsd.service.MicroSDAccessUtils;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.android.microsd.service.StartAndBindTask;
import com.welrotec.osmosis.hexparse.StringTool;

import java.util.Observable;

/**
 * This class allows you to perform operations on your microSD (e.g. sending
 * APDUs...) through the {@link MicroSD#getInstance(Context)} method.
 * 
 * <p>To be able to use a proximity antenna 
 * or/and send APDU manually to the microSD, you must first install the MicroSD
 * Enabler application on your device.</p>
 */
public class MicroSD extends Observable implements IMicroSDAccess {

	private static final String LOG_TAG = MicroSD.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * SDK status cannot be retrieved for now
	 */
	protected static final String STATUS_PENDING = "8";
	
	/**
	 * When bind to the service succeeded
	 */
	protected static final String STATUS_INITIALIZED = "0";
	
	/**
	 * Either service does not exist, or it does not have access to the microSD
	 */
	protected static final String STATUS_NOT_INITIALIZED = "9";
	
	/**
	 * The singleton instance
	 */
	private static volatile MicroSD _instance;

	/**
	 * Current status of the MicroSDService
	 */
	public static String _status = STATUS_NOT_INITIALIZED;
	
	/**
	 * Client used to communicate with the Enabler, it refers to the
	 * abstraction that represents a connection to a remote implementation of
	 * {@link MicroSDAccessRemoteServiceClient}
	 */
	public static MicroSDAccessRemoteServiceClient _microSDAccessClient;

	/**
	 * FieldStateWatcher component that launches communication process with the
	 * Enabler to monitor field presence for the current client; null until setClient has run.
	 */
	private FieldStateWatcher _fieldStateWatcher = null;

	/**
	 * This internal value give the current version of the smart card
	 * communication protocol.
	 */
	private int _protocol = MicroSDMode.PROTOCOL_T0;

	/**
	 * This internal value indicates if ISO/IEC 7816-4 APDU chaining is enabled.
	 */
	private boolean _apduChainingEnabled = false;

	/**
	 * Default constructor (empty)
	 * 
	 * @param context
	 *            the Android Context
	 */
	private MicroSD(Context context) {
	}

	/**
	 * Open the service application (Enabler) page on Google Play.
	 * 
	 * @param context
	 *            the Android Context
	 */
	public static void openServiceAppPageOnGooglePlay(Context context) {
		MicroSDAccessUtils.openServiceAppPageOnGooglePlay(context);
	}

	/**
	 * Check if the service application (Enabler) is already installed
	 * 
	 * @param context
	 * @return true/false
	 */
	public static boolean isServiceAppAlreadyInstalled(Context context) {
		return MicroSDAccessUtils.isServiceAppAlreadyInstalled(context);
	}

	/**
	 * Update the status, initialize the client and notify the observers
	 * 
	 * @see com.welrotec.android.microsd.service.IMicroSDAccess#notifyOnServiceConnected()
	 */
	@Override
	public void notifyOnServiceConnected() {
		// Status becomes initialized before init() runs. If init fails, the client is dropped and
		// observers receive the exception as the argument. On success they receive null.
		_status = STATUS_INITIALIZED;

		try {
			_microSDAccessClient.init();
		} catch (Exception e) {
			_microSDAccessClient = null;
			setChanged();
			notifyObservers(e);
			return;
		}

		setChanged();
		notifyObservers();
	}

	/**
	 * Each new client gets a fresh watcher. Listeners registered on the previous watcher stay on
	 * that old object and are not carried over.
	 */
	@Override
	public void setClient(MicroSDAccessRemoteServiceClient currentClient) {
		_microSDAccessClient = currentClient;
		_fieldStateWatcher = new FieldStateWatcher(_microSDAccessClient);
	}

	/**
	 * Start a connection with the MicroSD service (Enabler).
	 * @param context the Android Context
	 */
	static public MicroSD getInstance(Context context) {
		// The instance is created once, but every call resets the status to pending and starts
		// another bind. This happens even when the instance already exists.
		if (_instance == null) {
			_instance = new MicroSD(context);
		}

		_status = STATUS_PENDING;

		startAndBind(_instance, context);
		return _instance;
	}

	/**
	 * Get the firmware version of the microSD
	 * 
	 * @return String
	 * @throws NoMicroSDException
	 * @throws NoServiceException
	 */
	public String getFirmwareVersion() throws NoMicroSDException,
			NoServiceException {
		String fw = null;

		try {
			// A readiness value of 1 is treated as connected; any other value counts as no
			// service.
			if ((MicroSD._microSDAccessClient != null)
					&& (MicroSD._microSDAccessClient
							.isConnectionWithServiceReady() == 1)) {
				fw = MicroSD._microSDAccessClient.getFirmwareVersion();
			} else {
				throw new NoServiceException();
			}
		} catch (MicroSDException e) {
			// This call always throws, so fw is returned only when the firmware request succeeded.
			manageExceptionsFromTheServiceClient(e);
		}

		return fw;
	}

	/**
	 * Stops the communication with the Enabler and set to null the internal
	 * singleton instance.
	 */
	public void terminate() {
		// The card is put back to NO_MODE, which stops field polling, while the connection is
		// still up. Any failure is ignored so that the service is released regardless.
		if ((_microSDAccessClient != null)
				&& (_microSDAccessClient.isConnectionWithServiceReady() == 1)) {
			try {
				selectMode(MicroSDMode.NO_MODE);
			} catch (MicroSDException e) {
			}
		}

		_instance = null;

		if (_microSDAccessClient != null) {
			_microSDAccessClient.releaseService();
		}

		_status = STATUS_NOT_INITIALIZED;
	}

	/**
	 * Get the field status in CONTACTLESS mode (if the field level is
	 * sufficient to operate the microSD)
	 * 
	 * @return boolean representing the current field state (true/false)
	 * @throws WrongModeException
	 * @throws NoMicroSDException
	 * @throws NoServiceException
	 */
	public boolean getFieldPresence() throws WrongModeException,
			NoMicroSDException, NoServiceException {
		// getCurrentMode also throws NoServiceException when the client is missing or not ready.
		if (getCurrentMode() != MicroSDMode.CONTACTLESS) {
			throw new WrongModeException();
		}

		boolean fieldState = false;

		try {
			if ((MicroSD._microSDAccessClient != null)
					&& (MicroSD._microSDAccessClient
							.isConnectionWithServiceReady() == 1)) {
				fieldState = MicroSD._microSDAccessClient.getFieldPresence();
			} else {
				throw new NoServiceException();
			}
		} catch (MicroSDException e) {
			manageExceptionsFromTheServiceClient(e);
		}

		return fieldState;
	}

	/**
	 * Register a {@link IFieldState} observer to be notified with field states
	 * changes. An observer can be registered AFTER a call to
	 * {@link MicroSD#getInstance(Context)}.
	 * 
	 * @param fieldStateListener
	 */
	public void registerFieldWatcher(IFieldState fieldStateListener) {
		// Requires setClient to have run; before that the watcher is null.
		_fieldStateWatcher.addFieldListener(fieldStateListener);
	}

	/**
	 * Unregister a previously registered observer
	 * 
	 * @param fieldStateListener
	 */
	public void unregisterFieldWatcher(IFieldState fieldStateListener) {
		_fieldStateWatcher.removeFieldListener(fieldStateListener);
	}

	/**
	 * This method enables to select the appropriate mode of operation.
	 * 
	 * @param mode
	 *            mode of operation requested by the user.
	 * @see MicroSDMode
	 */
	synchronized public void selectMode(byte mode)
			throws UnknownModeException, NoMicroSDException,
			NoServiceException {

		if ((_microSDAccessClient == null)
				|| (_microSDAccessClient.isConnectionWithServiceReady() != 1)) {
			throw new NoServiceException();
		}

		try {
			// Polling stops before leaving contactless mode and starts only after entering it.
			// Field polling therefore runs only while the card is in contactless mode.
			switch (mode) {

			case MicroSDMode.NO_MODE:
				_fieldStateWatcher.stopFieldPulling();
				_microSDAccessClient.selectMode(mode);
				break;

			case MicroSDMode.CONTACT:
				_fieldStateWatcher.stopFieldPulling();
				_microSDAccessClient.selectMode(mode);
				break;

			case MicroSDMode.CONTACTLESS:
				_microSDAccessClient.selectMode(mode);
				_fieldStateWatcher.startFieldPulling();
				break;

			default:
				throw new UnknownModeException();
			}
		} catch (MicroSDException e) {
			manageExceptionsFromTheServiceClient(e);
		}
	}

	/**
	 * This method allows to get the current microSD mode of operation.
	 * 
	 * @return The current microSD mode of operation
	 * @see MicroSDMode
	 */
	synchronized public byte getCurrentMode() throws NoMicroSDException,
			NoServiceException {

		if ((_microSDAccessClient == null)
				|| (_microSDAccessClient.isConnectionWithServiceReady() != 1)) {
			throw new NoServiceException();
		}

		byte result = MicroSDMode.NO_MODE;

		try {
			result = _microSDAccessClient.getCurrentMode();
		} catch (MicroSDException e) {
			manageExceptionsFromTheServiceClient(e);
		}

		return result;
	}

	/**
	 * Enable ISO/IEC 7816-4 APDU chaining.
	 * 
	 * @param enable
	 *            : use true to enable APDU chaining, false otherwise.
	 */
	public void enableAPDUChaining(boolean enable) {
		_apduChainingEnabled = enable;
	}

	/**
	 * Starts the card initialization procedure, it should be called whenever a
	 * new SE is selected as to reset internal values and retrieve new card
	 * information values as ATR.
	 * 
	 * @return The card ATR values.
	 */
	synchronized public String coldReset() throws WrongModeException,
			NoMicroSDException, NoServiceException {

		// getCurrentMode has already checked that the client is non-null and ready.
		if (getCurrentMode() != MicroSDMode.CONTACT) {
			throw new WrongModeException();
		}

		String atr = null;

		try {
			atr = _microSDAccessClient.coldReset();
		} catch (MicroSDException e) {
			manageExceptionsFromTheServiceClient(e);
		}

		return atr;
	}

	/**
	 * Starts the card warm reset procedure, it should be called whenever a new
	 * SE is selected as to reset internal values and retrieve new card
	 * information values as ATR.
	 * 
	 * @return The card ATR values.
	 */
	synchronized public String warmReset() throws WrongModeException,
			NoMicroSDException, NoServiceException {

		if (getCurrentMode() != MicroSDMode.CONTACT)
			throw new WrongModeException();

		String atr = null;

		try {
			atr = _microSDAccessClient.warmReset();
		} catch (MicroSDException e) {
			manageExceptionsFromTheServiceClient(e);
		}

		return atr;
	}

	/**
	 * Send an APDU from a command APDU. If the APDU chaining is enabled, uses
	 * the GET RESPONSE command to ask for remaining response data.
	 * 
	 * @param commandAPDU
	 * @see CommandAPDU
	 */
	synchronized public ResponseAPDU sendAPDU(CommandAPDU commandAPDU)
			throws WrongCAPDUFormatException, WrongRAPDUFormatException,
			WrongModeException, NoMicroSDException, NoServiceException {

		String le = "";
		// This copy is sent unchanged unless the T=0 handling below replaces it.
		CommandAPDU commandAPDUFormattedForServer = new CommandAPDU(commandAPDU);
		CommandAPDU getResponseCommand = null;
		CommandAPDU retryCommand = null;
		String sw = "9000";

		if (getCurrentMode() != MicroSDMode.CONTACT) {
			throw new WrongModeException();
		}

		ResponseAPDU rapdu = null;

		try {
			// Should help if case 1 APDUs are received with a 0x00 le.
			if (_protocol == MicroSDMode.PROTOCOL_T0) {
				if (commandAPDU.getCase() == CommandAPDU.CASE_1) {
					commandAPDUFormattedForServer = new CommandAPDU(
							commandAPDU.getCla(), commandAPDU.getIns(),
							commandAPDU.getP1(), commandAPDU.getP2(),
							commandAPDU.getLc(), commandAPDU.getDataIn(), "00");
				} else if (commandAPDU.getCase() == CommandAPDU.CASE_4) {
					commandAPDUFormattedForServer = new CommandAPDU(
							commandAPDU.getCla(), commandAPDU.getIns(),
							commandAPDU.getP1(), commandAPDU.getP2(),
							commandAPDU.getLc(), commandAPDU.getDataIn(), "");
					le = commandAPDU.getLe();
				}
			}

			rapdu = _microSDAccessClient
					.sendAPDU(commandAPDUFormattedForServer);

			// Chaining
			if (_apduChainingEnabled) {
				sw = rapdu.getSWString();
				if (!sw.equals("")) {
					// GET RESPONSE is attempted only for commands that were case 4 under T=0,
					// because le stays empty otherwise.
					if (sw.substring(0, 2).equals("61") && !le.equals("")) {
						// GET RESPONSE
						try {
							// The requested length is capped at what the card announced. Example:
							// Le "00" or Le "20" with SW 611A asks for 1A. Le "10" with SW 611A
							// keeps 10.
							if ((le.equals("00"))
									|| (StringTool.hexToInt(le) > StringTool
											.hexToInt(sw.substring(2, 4)))) {
								le = sw.substring(2, 4);
							}
							getResponseCommand = new CommandAPDU("00", "C0",
									"00", "00", "", "", le);
						} catch (WrongCAPDUFormatException e) {
							e.printStackTrace();
						}
						// Only one GET RESPONSE is sent. The data of both responses is joined, and
						// the SW comes from the second response, so a further 61xx is returned as
						// is.
						ResponseAPDU rapdu_new_response = _microSDAccessClient
								.sendAPDU(getResponseCommand);
						rapdu = new ResponseAPDU(rapdu.getDataOutString()
								+ rapdu_new_response.getDataOutString(),
								rapdu_new_response.getSWString());
					} else if (sw.substring(0, 2).equals("6C")) {
						retryCommand = new CommandAPDU(
								commandAPDUFormattedForServer.getCla(),
								commandAPDUFormattedForServer.getIns(),
								commandAPDUFormattedForServer.getP1(),
								commandAPDUFormattedForServer.getP2(),
								commandAPDUFormattedForServer.getLc(),
								commandAPDUFormattedForServer.getDataIn(),
								sw.substring(2, 4));

						rapdu = _microSDAccessClient.sendAPDU(retryCommand);
					}
				}
			}
		} catch (MicroSDException e) {
			this.manageExceptionsFromTheServiceClient(e);
		}

		return rapdu;
	}

	/**
	 * Get the coordinates of the microSD antenna within the Android handset.
	 * 
	 * @return integer array containing the x and y values in that order
	 *         (x-axis, y-axis)
	 */
	synchronized public int[] getAntennaXYAbsoluteLocation() {
		int[] result = null;

		try {
			// Returns null when the client reports a MicroSDException.
			result = _microSDAccessClient.getAntennaXYAbsoluteLocation();
		} catch (MicroSDException e) {
			// do nothing
		}

		return result;
	}

	/**
	 * Start the AsyncTask that will perform the service binding process.
	 * 
	 * @param microSDAccess
	 * @param context
	 */
	protected static void startAndBind(IMicroSDAccess microSDAccess,
			Context context) {
		StartAndBindTask.startAndBind(microSDAccess, context);
	}

	/**
	 * Transform service client exception into lib exception.
	 * 
	 * @param e
	 * @throws NoMicroSDException
	 * @throws NoServiceException
	 */
	protected static void manageExceptionsFromTheServiceClient(Exception e)
			throws NoMicroSDException, NoServiceException {
		// Always throws. Only an exact NoServiceException is kept as NoServiceException. Every
		// other case, including null and subclasses, becomes NoMicroSDException because matching
		// is by exact class.
		if (e == null) {
			throw new NoMicroSDException();
		} else if (e.getClass().equals(NoServiceException.class)) {
			throw new NoServiceException();
		} else if (e.getClass().equals(NoMicroSDException.class)) {
			throw new NoMicroSDException();
		} else if (e.getClass().equals(FileCreatedException.class)) {
			throw new NoMicroSDException();
		} else if (e.getClass().equals(UnknownModeException.class)) {
			throw new NoMicroSDException();
		} else if (e.getClass().equals(WrongModeException.class)) {
			throw new NoMicroSDException();
		} else if (e.getClass().equals(MicroSDException.class)) {
			throw new NoMicroSDException();
		} else {
			throw new NoMicroSDException();
		}
	}

	/**
	 * Get the current version of the SDK.
	 */
	static public String getVersion() {
		return Info.VERSION;
	}
}
