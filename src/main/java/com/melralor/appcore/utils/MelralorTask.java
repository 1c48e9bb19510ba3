package com.melralor.appcore.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.melralor.appcore.R;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.zubron.api.ZubronClient;
import com.melralor.zubron.api.ZubronMashupResponse;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Base of the tasks that call a mashup. Each callMashup starts a fresh call, so a task may be
 * called again from its own callbacks and replayed by the NetworkQueue; the answer comes back
 * through a ServerResponseHandler on the main thread.
 */
public abstract class MelralorTask implements ZubronMashupResponse {

    private static final String TAG = MelralorTask.class.getSimpleName();
    private Context context;
    /* The "response" object of the last answer, null when there is none to use */
    protected JSONObject response;
    protected boolean showError;
    protected boolean forceToResponse;
    protected ProgressDialog dialog;
    private String lastOperation;
    private HashMap<String, Object> lastParams;

    public MelralorTask(Context context) {
        this.context = context;
    }

    public abstract boolean executeTask(String action, String operation, HashMap<String, Object> params);

    public Context getContext() {
        return context;
    }

    /**
     * Starts the call of the operation with the params.
     *
     * @return true when the call was started
     */
    protected boolean callMashup(String operation, HashMap<String, Object> params) {
        String server = getServer(context);
        if (operation == null || operation.isEmpty() || server == null) {
            if (showError) showToast(context.getString(R.string.appcore_no_connection));
            return false;
        }
        lastOperation = operation;
        lastParams = params;
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                Log.d(TAG, "Cannot show the progress dialog: " + e);
            }
        }
        ZubronClient.call(server, operation, params, new ServerResponseHandler(context, this));
        return true;
    }

    /**
     * Calls again the last operation, for a task kept while its session was renewed.
     */
    public boolean retry() {
        return callMashup(lastOperation, lastParams);
    }

    /**
     * The server's address: the "server" preference, in a file of its own that the logout leaves,
     * when set, else the app config's.
     */
    public static String getServer(Context context) {
        return context.getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString("server", ModulesModel.getInstance().getStringFromModule("app", "server"));
    }

    protected boolean isTimeToRefresh(Date lastUpdate) {
        long interval = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
        return lastUpdate == null || new Date().getTime() - lastUpdate.getTime() > interval;
    }

    protected void showToast(String msg) {
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    protected ArrayList<HashMap<String, String>> getListFromArray(JSONObject obj, String arrayKey, String[] fields) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONArray array = obj == null ? null : obj.optJSONArray(arrayKey);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            for (String field : fields) {
                map.put(field, JsonParser.getString(item, field, ""));
            }
            list.add(map);
        }
        return list;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                Log.d(TAG, "Cannot dismiss the progress dialog: " + e);
            }
        }
    }

    @Override
    public void mashupFinishedWithResponse(Object raw) throws MelralorException {
        dismissDialog();
        response = null;
        if (!forceToResponse && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            response = new JSONObject(raw.toString()).getJSONObject("response");
        } catch (JSONException e) {
            Log.d(TAG, "Not a mashup answer: " + e.getMessage());
            if (showError) showToast(context.getString(R.string.appcore_error));
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        dismissDialog();
        if (showError) showToast(context.getString(R.string.appcore_error));
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        dismissDialog();
        if (showError) showToast(context.getString(R.string.appcore_no_connection));
    }
}
