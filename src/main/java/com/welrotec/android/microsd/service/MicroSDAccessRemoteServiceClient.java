package com.welrotec.android.microsd.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.exception.FileCreatedException;
import com.welrotec.android.microsd.exception.MicroSDException;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnknownModeException;
import com.welrotec.android.microsd.exception.WrongModeException;

/**
 * This class provides methods used by clients to send commands to the card inserted in the microSD.
 * Methods are enabled only if the client is bound to the service.
 */
public class MicroSDAccessRemoteServiceClient {
    /**
     * When false, every log call guarded by DEBUG is skipped. Only unregisterAppWakeUp logs
     * unconditionally.
     */
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "MicroSDAccessRemoteServiceClient";
    public static final String SERVICE_PACKAGE_NAME = "com.welrotec.microsd.android";
    public static final String SERVICE_CLASS_NAME = "MicroSDAccessRemoteService";
	/**
	 * started is true if the service is started, false otherwise.
	 */
    private boolean started = false;
     
    /**
     * Set by bindService and cleared only by releaseService. It stays non-null after
     * onServiceDisconnected, so a non-null conn alone does not mean the service is reachable.
     */
    private IRemoteServiceConnection conn = null;
    
    /**
     * Binds to the remote service.
     * 
     * @return The resulting service status.
     */
    public int bindService() {
    	int status;
    	// A second bind while conn is set is refused with status 5, so the same client never holds
    	// two bindings.
    	if (conn == null) {
  	      // Binding is attempted only when external storage is mounted read-write. Otherwise
  	      // status 2 is returned and conn stays null.
  	      if(MicroSDAccessUtils.handsetContainsMicroSDACL()){
	    	  conn = new MicroSDAccessServiceClientConnection();
    	      Intent intent = new Intent();
    			// The class name must be fully qualified: SERVICE_PACKAGE_NAME +
    			// ".MicroSDAccessRemoteService".
    			intent.setClassName(SERVICE_PACKAGE_NAME, SERVICE_PACKAGE_NAME+"."+SERVICE_CLASS_NAME);
	    	  context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	    	  // This status is computed straight after the bind request, before onServiceConnected
	    	  // has run. remoteService may still be null at this point.
	    	  status = MicroSDAccessUtils.updateServiceStatus(started, conn);
    	      if(DEBUG) Log.v(LOG_TAG, "conn = "+conn);
	    	}else{
	    	  status = 2;
	    	}
    	}else{
    		status = 5;
    	}
		return status;
    }

	
    private Context context;
    
	/**
	 * The Constructor
	 * 
	 * @param applicationContext The application's context.
	 */
	public MicroSDAccessRemoteServiceClient(Context applicationContext) {
		this.context = applicationContext;
	}

    /**
	 * Turns the error code returned by the remote service into the matching MicroSDException.
	 * 
	 * @param errorCode The error code returned by the service.
	 * @exception MicroSDException The exception matching the error code.
	 */
    protected static void manageExceptions(String errorCode) throws MicroSDException{
    	if(DEBUG) Log.v(LOG_TAG, "manageExceptions = "+errorCode);
    	// A null or empty code cannot be read, so it becomes a generic MicroSDException rather
    	// than an index error in substring.
    	if (errorCode == null || errorCode.equals("")){
    		throw new MicroSDException();//in order to display that the returned exceptionCode cannot be interpreted
    	}
    	// Only the first character selects the exception. For example, "31" throws
    	// NoMicroSDException and "0abc" returns normally.
    	String exceptionCode = errorCode.substring(0,1);
    	if(DEBUG) Log.v(LOG_TAG, "exceptionCode = "+exceptionCode);
    	// A code starting with "0" means success, so the caller continues with the response.
    	if(exceptionCode.equals("0")){
    		return;
    	}else if(exceptionCode.equals(MicroSDException.VALUE)){
    		throw new MicroSDException();
    	}else if(exceptionCode.equals(NoServiceException.VALUE)){
    		throw new NoServiceException();
    	}else if(exceptionCode.equals(NoMicroSDException.VALUE)){
    		throw new NoMicroSDException();
    	}else if(exceptionCode.equals(FileCreatedException.VALUE)){
    		throw new FileCreatedException();
    	}else if(exceptionCode.equals(UnknownModeException.VALUE)){
    		throw new UnknownModeException();
    	}else if(exceptionCode.equals(WrongModeException.VALUE)){
    		throw new WrongModeException();
    	}

    	// Any other leading character, such as "7" or "x", ends in a generic MicroSDException.
    	throw new MicroSDException();
    }
    
 

    /**
     * Unbinds from the remote service.
     * 
     * @return The resulting service status.
     */
    public int releaseService() {
    	int status;
    	if(conn != null){
    		// conn must be cleared after unbinding so updateServiceStatus reports the unbound
    		// state (9 or 10) and a later bindService is allowed. remoteService is cleared too, as
    		// unbinding calls no onServiceDisconnected.
    		context.unbindService(conn);
    		conn = null;
    		remoteService = null;
    		status = MicroSDAccessUtils.updateServiceStatus(started, conn);
    	}
    	else{
    		// Status 4 is returned when there is no binding to release, the same value
    		// isConnectionWithServiceReady returns when unbound.
    		status = 4;
    	}
		return status;
    }
    
    
    /**
	 * Returns status of the connection with the service.
	 * 
	 * @return The current service status: unbound, bound but service not yet available, or ready.
	 */
    public int isConnectionWithServiceReady(){
    	// There are three states: no binding (4), bound but onServiceConnected not yet called or
    	// the service disconnected (8), and ready (1).
    	if(conn == null){
	    	return 4;
	    }else if(remoteService == null){
	    	return 8;
	    }
    	return 1;
    }

	/**
	 * Asks the remote service to start polling for card field events from the card in the microSD card.
	 * If the Service is not bound when you call this method, it throws NoServiceException.
	 * 
	 * @exception MicroSDException the related exceptions thrown by this method.
	 */
    public void startFieldPulling() throws MicroSDException {
      // Both conn and remoteService are needed. conn alone only means a bind was requested.
      if(conn!=null && remoteService!=null){
          try {
			remoteService.startFieldPulling();
		} catch (RemoteException e) {
			// The first character of the RemoteException message selects the MicroSDException
			// thrown. A null message gives a generic MicroSDException.
			manageExceptions(e.getMessage());
		}
      } else {
      	throw new NoServiceException();
      }
	}

    /**
	 * Asks the remote service to stop polling for card field events from the card in the microSD card.
	 * If the Service is not bound when you call this method, it throws NoServiceException.
	 * 
	 * @exception MicroSDException the related exceptions thrown by this method.
	 */
	public void stopFieldPulling() throws MicroSDException {
		if(conn!=null && remoteService!=null){
			try {
				remoteService.stopFieldPulling();
			} catch (RemoteException e) {
				manageExceptions(e.getMessage());
			}
		}
		else{
			throw new NoServiceException();
		}
    }
	
	/*
	 * Registration data, sent again to the service each time the connection is established.
	 */
	private String packageName;
	/**
	 * null until the two-argument registerAppWakeUp has run. The no-argument form and
	 * unregisterAppWakeUp send these fields as they are.
	 */
	private String name;
    private boolean registeredForWakeUp;
    
    /**
     * Registers the application for wake up with the name and package name given earlier.
     * The registration is renewed automatically when the client binds to the remote service.
	 * @throws MicroSDException if the service is not bound or the remote call fails.
	 */
	
	public void registerAppWakeUp() throws MicroSDException {
	  // The flag is set before the service check, so even when NoServiceException is thrown the
	  // registration is replayed by onServiceConnected on the next connection.
	  registeredForWakeUp = true;
	  if(conn!=null && remoteService!=null ){
		  try {
			  remoteService.registerAppWakeUp(this.name, this.packageName);
		  } catch (RemoteException e) {
			  manageExceptions(e.getMessage());
		  }
	  } else {
		  throw new NoServiceException();
	  }
	}
	
	/**
	 * Registers the application for wake up with the remote service.
	 * The registration is renewed automatically when the client binds to the remote service.
	 * @param name Name of the application.
	 * @param packageName Package name of the application.
	 * @throws RemoteException if the remote call fails.
	 * @throws NoServiceException if the service is not bound.
	 */
	public void registerAppWakeUp(String name, String packageName) throws RemoteException, NoServiceException {
	  
	  // The name and package are stored before the call so onServiceConnected can replay them
	  // after a reconnection.
	  this.name = name;
	  this.packageName = packageName;
	  registeredForWakeUp = true;
	  
	  if(conn!=null && remoteService!=null)
	       remoteService.registerAppWakeUp(name, packageName);
      else
      throw new NoServiceException();
	}
	
	/**
	 * Unregisters the application for wake up with the remote service.
	 * @throws MicroSDException if the service is not bound or the remote call fails.
	 */

	public void unregisterAppWakeUp() throws MicroSDException {
	    Log.v(LOG_TAG, "unregisterAppWakeUp");
      // The flag is cleared first so a later reconnection does not re-register, even if this call
      // fails.
      registeredForWakeUp = false;
      if(conn!=null && remoteService!=null){
	  	  try {
	  		  remoteService.unregisterAppWakeUp(this.name, this.packageName);
	  	  } catch (RemoteException e) {
	  		manageExceptions(e.getMessage());
	  	  }
      }else
    	  throw new NoServiceException();  
	  
    }

	/**
	 * Connection callback that fills remoteService and replays the wake-up registration each time
	 * the service connects.
	 */
	public class MicroSDAccessServiceClientConnection implements IRemoteServiceConnection{
		

		public MicroSDAccessServiceClientConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			if(DEBUG) Log.v(LOG_TAG,"connection done");
			// remoteService is null until this point. All card methods throw NoServiceException
			// before it is set.
			remoteService = IMicroSDAccessRemoteService.Stub.asInterface(boundService);
			 if(DEBUG)  Log.v(LOG_TAG, "Attached");
			 try{
				// This replays a registration requested before the service was reachable or before
				// a reconnection.
				if (registeredForWakeUp){
  				 remoteService.registerAppWakeUp(MicroSDAccessRemoteServiceClient.this.name, MicroSDAccessRemoteServiceClient.this.packageName);
				}
			 } catch (RemoteException e) {
				 // A failed replay is swallowed. registeredForWakeUp stays true, so the next
				 // connection tries again.
				 if(DEBUG)  Log.v(LOG_TAG, "Caught RemoteException"+ e.getMessage());
			 }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if(DEBUG) Log.v(LOG_TAG,"disconnection done");
			// conn is left set, so isConnectionWithServiceReady reports 8 until the service
			// reconnects or releaseService is called.
			remoteService = null;
			// The returned status is discarded. Callers learn of the change only through
			// isConnectionWithServiceReady.
			MicroSDAccessUtils.updateServiceStatus(started, conn);
		}
		
	}
	
	  /**
	   * Written by the connection callbacks, cleared by releaseService and read by every card
	   * method. null means not connected.
	   */
	  protected volatile IMicroSDAccessRemoteService remoteService;

	  /**
	   * Initializes the card through the remote service.
	   */
	  public void init() throws MicroSDException{
	      if(conn!=null && remoteService!=null){
	          MicroSDAccessRemoteServiceResponse result = null;
	          if(DEBUG)  Log.v(LOG_TAG, "init");
			try {
				result = remoteService.init();
				// An error code starting with "0" returns from manageExceptions, so init
				// completes. Any other code throws.
				if (result != null && result.getErrorCode() != null) {
					manageExceptions(result.getErrorCode());
				}
			} catch (RemoteException e) {
				manageExceptions(e.getMessage());
			}	
			
			// A null response from the service is treated as the service being unreachable.
			if(result==null)
				throw new NoServiceException();
	      } else {
	      	throw new NoServiceException();
	      }
	  }
	  
	  /**
     * Selects the given mode through the remote service.
     */
    public void selectMode(byte mode) throws MicroSDException{
        
          if(conn!=null && remoteService!=null){
              MicroSDAccessRemoteServiceResponse result = null;
            if(DEBUG)  Log.v(LOG_TAG, "selectMode");
            try {
              result = remoteService.selectMode(mode);
              if (result != null && result.getErrorCode() != null) {
                  manageExceptions(result.getErrorCode());
                }
            } catch (RemoteException e) {
                manageExceptions(e.getMessage());
            }
            if(result==null)
                throw new NoServiceException();
          } else {
              throw new NoServiceException();
          }
      }
         
    /**
     * Returns the current mode reported by the remote service.
     */
    public byte getCurrentMode() throws MicroSDException{
        byte res = 0x00 ;
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse result = null;
            if(DEBUG)  Log.v(LOG_TAG, "getCurrentMode");
          try {
            result = remoteService.getCurrentMode();
            if (result != null && result.getErrorCode() != null) {
                manageExceptions(result.getErrorCode());
            }else
              throw new NoServiceException();
          } catch (RemoteException e) {
              manageExceptions(e.getMessage());
          }
          if (result != null) {
              // The response text is parsed as a decimal byte. For example, "3" gives 3. Text
              // outside -128..127 or not numeric throws NumberFormatException.
              res =  Byte.valueOf(result.getResponse().toString());
          }
          else
              throw new NoServiceException();
          
        } else {
            throw new NoServiceException();
        }
        return res;
        
    }

    /**
     * Enables or disables APDU chaining through the remote service.
     */
    public void enableAPDUChaining(boolean enableAPDUChaining) throws MicroSDException{
        
          if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse result = null;
            if(DEBUG)  Log.v(LOG_TAG, "enableAPDUChaining");
            try {
              result = remoteService.enableAPDUChaining(enableAPDUChaining);
              if (result != null && result.getErrorCode() != null) {
                  manageExceptions(result.getErrorCode());
              } else {
                throw new NoServiceException();
              }
            } catch (RemoteException e) {
                manageExceptions(e.getMessage());
            }
            if(result==null)
                throw new NoServiceException();
          } else {
              throw new NoServiceException();
          }
      }

    /**
     * Performs a cold reset of the card and returns the service's answer.
     */
    public String coldReset() throws MicroSDException
    {
        String result = "";
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse response = null;
            if(DEBUG)  Log.v(LOG_TAG, "coldReset");
          try {
        	response = remoteService.coldReset();
            if (response != null && response.getErrorCode() != null) {
                manageExceptions(response.getErrorCode());
            } else {
            	throw new NoServiceException();
            }
          } catch (RemoteException e) {
              manageExceptions(e.getMessage());
          }
          if (response != null )
        	  result = response.getResponse().toString();
          else
            throw new NoServiceException();
        }
        else
            throw new NoServiceException();
        
        return result;
    }
    
    
    /**
     * Performs a warm reset of the card and returns the service's answer.
     */
    public String warmReset() throws MicroSDException{
        String result = "";
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse response = null;
            if(DEBUG)  Log.v(LOG_TAG, "warmReset");
          try {
              response = remoteService.warmReset();
              if (response != null && response.getErrorCode() != null) {
                  manageExceptions(response.getErrorCode());
              } else {
                throw new NoServiceException();
              }
          } catch (RemoteException e) {
              manageExceptions(e.getMessage());
          }
          if (response != null )
        	  result = response.getResponse().toString();
          else
            throw new NoServiceException();
        } else {
            throw new NoServiceException();
        }
      return result;
      
    }
      
          
    /**
     * Returns whether a field is present, as reported by the remote service.
     */
    public boolean getFieldPresence() throws MicroSDException {
        boolean res = false;
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse response = null;
            if(DEBUG)  Log.v(LOG_TAG, "getFieldPresence");
            try {
             response = remoteService.getFieldPresence();
            if (response != null && response.getErrorCode() != null) {
                manageExceptions(response.getErrorCode());
            }
            else
              throw new NoServiceException();
          } catch (RemoteException e) {
              manageExceptions(e.getMessage());
          }
          // The response must be a Boolean. Unboxing it turns the service answer into the
          // primitive result.
          if (response != null ) {
        	  //no MicroSDException exception must be thrown
            res =  (Boolean) response.getResponse();
          }
          else
            throw new NoServiceException();
        
        }
        else
            throw new NoServiceException();
        return res;
          
    }

    /**
     * Returns the firmware version reported by the remote service.
     */
    public String getFirmwareVersion() throws MicroSDException{
        String result ="";
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse response = null;
            if(DEBUG)  Log.v(LOG_TAG, "getFirmwareVersion");
          try {
              response = remoteService.getFirmwareVersion();
              if (response != null && response.getErrorCode() != null) {
                  manageExceptions(response.getErrorCode());
              } else {
                throw new NoServiceException();
              }
          } catch (RemoteException e) {
              manageExceptions(e.getMessage());
          } 
          if (response != null ) {
        	  result =  response.getResponse().toString();
          }
          else
            throw new NoServiceException();
        } else {
        	throw new NoServiceException();
        }
        
        return result;
        
    }
  
  /**
   * Sends the given command APDU to the card and returns its response APDU.
   */
  public ResponseAPDU sendAPDU(CommandAPDU capdu)
    throws MicroSDException{
      ResponseAPDU res = null;
      if(conn!=null && remoteService!=null)
      {
        MicroSDAccessRemoteServiceResponse response = null;
        if(DEBUG)  Log.v(LOG_TAG, "sendAPDU");
        try {
          // The APDU is sent across the binder. The response comes back tagged as ResponseAPDU by
          // MicroSDAccessRemoteServiceResponse.
          response = remoteService.sendAPDU(capdu);
          if (response != null && response.getErrorCode() != null) 
          {
                manageExceptions(response.getErrorCode());
          } 
          else
            throw new NoServiceException();
        } catch (RemoteException e) {
            manageExceptions(e.getMessage());
        }
        // The cast depends on the service returning a ResponseAPDU object for sendAPDU.
        if (response != null ) {
            //no MicroSDException exception must be thrown
           res = (ResponseAPDU) response.getResponse();
        }
        else
          throw new NoServiceException();
        
      } else {
          throw new NoServiceException();
      }
      
      return res;
    }
    
  /**
   * Starts the remote service.
   * 
   * @return The resulting service status.
   */
  public int startService()
  {
      int status;
      
      // Status 7 is returned when this client already started the service. started tracks only
      // this client's own calls.
      if(started)
          { 
          status = 7;
          }
      else{
      // The service is started only when external storage is mounted read-write. Otherwise status
      // 2 is returned and started stays false.
      if(MicroSDAccessUtils.handsetContainsMicroSDACL()){
      	Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      	ComponentName cm =  new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_PACKAGE_NAME+"."+SERVICE_CLASS_NAME);
      	i.setComponent(cm);
      	context.startService(i);
          	started = true;
          	
        status =  MicroSDAccessUtils.updateServiceStatus(started, conn);
          }else{
              status = 2;
          }
      }
      return status;
    }

    /**
     * Stops the remote service.
     * 
     * @return The resulting service status.
     */
    public int stopService()
    {
        int status;
        
        // Status 6 is returned when this client did not start the service, so stopService is not
        // called.
        if(!started){
            status = 6;
        }else{
        Intent i = new Intent();
        ComponentName cm =  new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_PACKAGE_NAME+"."+SERVICE_CLASS_NAME);
        i.setComponent(cm);
        context.stopService(i);
      started =  false;
      status = MicroSDAccessUtils.updateServiceStatus(started, conn);
        }
        return status;
    }
    
    /**
     * Returns the antenna's absolute X/Y location reported by the remote service.
     */
    public int[] getAntennaXYAbsoluteLocation() throws MicroSDException {
      
        // This preset two-element array is replaced by whatever array the service returns. Its
        // length is not checked.
        int[] response = new int[2];
        if(conn!=null && remoteService!=null){
            MicroSDAccessRemoteServiceResponse result = null; 
            if(DEBUG)  Log.v(LOG_TAG, "getAbsoluteLocation");
            try {
                result = remoteService.getAntennaXYAbsoluteLocation();
                if (result != null && result.getErrorCode() != null) {
                    manageExceptions(result.getErrorCode());
                }
                else
                    throw new NoServiceException();
              } catch (RemoteException e) {
                  manageExceptions(e.getMessage());
              }
              if (result != null ) {
                 //no MicroSDException exception must be thrown
                  response = (int[]) result.getResponse();
              
              }
              else
                  throw new NoServiceException();
            
        } else {
            throw new NoServiceException();
        }
      
      
      return response;
      
    }
    
}
