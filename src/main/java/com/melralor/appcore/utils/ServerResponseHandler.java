package com.melralor.appcore.utils;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.DailyLogin;
import com.melralor.appcore.core.DailyLoginImpl;
import com.melralor.appcore.core.DailyLoginListener;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.core.NetworkQueue;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use this class to intercept the finish of the async task to get the response when mashup returns.
 */
public class ServerResponseHandler implements ZubronMashupResponse {

    private final String TAG = ServerResponseHandler.class.getSimpleName();
    private Context context;
    private MelralorTask task;

    /**
     * Default constructor for Server response handler
     *
     * @param context  a context class to get screen information
     * @param task the melralor task that extend of async task
     */
    public ServerResponseHandler(Context context, MelralorTask task) {
        this.context = context;
        this.task = task;
    }

    /**
     * @param response mashup response from server
     */
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        //Check header response
        JSONObject headers = new JSONObject();
        // If the response is not JSON, or has no response.headers, headers stays empty. The lookup
        // below then falls back to its "200" default and the result goes straight to the task.
        try {
            JSONObject jsonResponse = new JSONObject(response.toString());
            headers = jsonResponse.getJSONObject("response").getJSONObject("headers");
        } catch (JSONException e) {
            Log.d(TAG, "Mashup doesn't has headers response");
        }
        String httpCode = JsonParser.getString(headers, "httpCode", "200");

        // If httpCode not found with 401 return send the result
        if (httpCode.equals("401")) {
            // The task is not called back on a 401. At most one copy of it is queued, even when
            // several 401s arrive before a new session exists.
            if (!NetworkQueue.getInstance().isRequestToMelralorTask(task)) {
                NetworkQueue.getInstance().addRequest(task);
            }
            createSessionIdRequest();
        } else {
            task.mashupFinishedWithResponse(response);
        }
    }

    /**
     * @param error an object with the error message from server
     */
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // If error found with 401 add request
        if (error.toString().contains("401") && MelralorApplication.user.getBoolean("login", false)) {
            // Only a 401 for a logged-in user queues the task and starts a new session. Any other
            // error, or a 401 while logged out, goes straight to the task.
            Log.d(TAG, "401 found, add request to NetworkQueue: " + task.toString());
            if (!NetworkQueue.getInstance().isRequestToMelralorTask(task)) {
                NetworkQueue.getInstance().addRequest(task);
            }
            createSessionIdRequest();
        } else {
            task.mashupFinishedWithError(error);
        }
    }


    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Network failures never start a session refresh. They reach the task as ordinary errors.
        task.mashupFinishedWithError(error);
    }

    /**
     * Call the create new session request with the daily login class configured for the app.
     */
    private void createSessionIdRequest() {

        // Check if is not in the refresh process and depends on the login module for initialize the listener
        if (!DailyLogin.isRefreshing) {
            // DailyLogin.isRefreshing stops a second refresh from starting while one is already
            // running.
            Log.d(TAG, "execute mashup daily login");
            // Initialize the listener
            Class cls = ReflectionMelralor.getClass(ModulesModel.getInstance().getClass("app", "dailyLogin"));
            DailyLoginListener dailyLoginListener = null;
            try {
                // The configured class needs a public constructor taking ActivityMelralor. Any
                // failure here is only printed, and the code falls back to DailyLoginImpl.
                dailyLoginListener = (DailyLoginListener) cls.getConstructor(ActivityMelralor.class).newInstance((ActivityMelralor) context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DailyLogin dailyLogin;
            if (dailyLoginListener != null) {
                dailyLogin = new DailyLogin(dailyLoginListener);
            } else {
                // A context that is not an ActivityMelralor (a library call made with the application
                // context) hands on the activity last resumed, if any.
                dailyLogin = new DailyLogin(new DailyLoginImpl(context instanceof ActivityMelralor
                        ? (ActivityMelralor) context : (ActivityMelralor) ActivityMelralor.mContext));
            }

            dailyLogin.execute(true, context);
        }
    }


}
