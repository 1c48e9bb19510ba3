/*
 * Fetches the file list for one key from the server and keeps FileModel and, when it is on screen,
 * FileListFragment in step with the result. executeTask skips the call when FileModel marks a call
 * for the key as in flight; otherwise it calls only when isTimeToRefresh accepts the last update
 * time or a refresh is forced, then marks the key in flight. For this action each of the three
 * callbacks clears that mark, stops the spinner and saves FileModel, so a later task can call
 * again; an "OK" reply also replaces the cached list. UI updates go through FileListFragment's
 * static fields and are skipped when that screen is hidden or shows another key.
 */
package com.melralor.mooestroevora.file;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.file.model.FileModel;
import com.melralor.mooestroevora.file.model.FileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTask extends MelralorTask {

    /**
     * Must be set with setKey before executeTask; it names the FileModel entry and is matched
     * against FileListFragment.key.
     */
    private String key;
    private boolean forceRefresh;
    /**
     * Kept from executeTask so the callbacks know which request they answer.
     */
    private String action;

    public FileTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String methodName, HashMap<String, Object> parameters) {
        this.action = action;
        // Ties the base class's showError to a forced refresh.
        showError = forceRefresh;

        switch (action) {
            case FileConstants.ACTION_GET_FILE_LIST:
                Date lastUpdate = FileModel.getInstance().getLastUpdate(key);
                // A call for this key is already in flight: only the spinner is shown and no
                // second request is sent.
                if(FileModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                }else if ((isTimeToRefresh(lastUpdate) || forceRefresh)) {
                    // The in-flight mark is set only when callMashup reports the request was sent;
                    // otherwise the spinner is turned off.
                    if (callMashup(methodName, parameters)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }
        // Always false, whatever the action.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        super.mashupFinishedWithResponse(response);

        // Nothing is parsed when the base class left no response; the spinner and the in-flight
        // flag are then released below, as on an error.
        if (this.response != null) {

            switch (action) {
                case FileConstants.ACTION_GET_FILE_LIST:

                    JSONObject jsonFileObj;
                    JSONArray jsonFileArr = null;
                    String status;

                    try {
                        jsonFileObj = this.response.getJSONObject("files");
                        if (jsonFileObj != null) {
                            if (jsonFileObj.has("list")) {
                                jsonFileArr = jsonFileObj.getJSONArray("list");
                            }
                            status = jsonFileObj.getString("status");
                        } else {
                            // No info has been acquired.
                            status = "ERR";
                        }

                        switch (status) {

                            case "OK":
                                // Also sets the empty view's visibility from the parsed count.
                                List<FileVO> fileList = getListFile(jsonFileArr);

                                // Updates the adapter only when the visible screen shows this key;
                                // the cache below is written either way.
                                if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
                                    FileListFragment.mAdapter.clear();
                                    for (FileVO file : fileList) {
                                        FileListFragment.mAdapter.add(file);
                                    }
                                    FileListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // Stores the list under the key and writes the model to disk.
                                persistData(fileList);
                                break;
                            case "NOK":
                                // Shows the server's "message" text, or the default error when it
                                // has none.
                                String message = JsonParser.getString(jsonFileObj, "message", getContext().getString(R.string.defaultError));
                                showToast(message);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every outcome, including a JSONException, so the spinner stops
                    // and the key is no longer marked in flight.
                    showSwipeRefresh(false);
                    FileModel.getInstance().setLastRefresh(key, false);
                    FileModel.getInstance().persistData();
                    // Refreshes the last-update label on the visible screen from FileModel's time
                    // for the key.
                    updateLastUpdate();

                    break;
            }
        } else if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // The same release as after a response, so the key can be fetched again.
        if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }

    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        if (FileConstants.ACTION_GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }

    }

    /**
     * Turns each array item into a FileVO, using an empty string for any missing field; a null or
     * empty array gives an empty list.
     */
    private List<FileVO> getListFile(JSONArray jsonFileArr) {
        List<FileVO> fileList = new ArrayList<>();
        if(jsonFileArr != null && jsonFileArr.length() > 0) {
            for (int i = 0; i < jsonFileArr.length(); i++) {
                FileVO file = new FileVO();
                JSONObject item = null;
                try {
                    item = jsonFileArr.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                file.setTitle(JsonParser.getString(item, "fileTitle", ""));
                file.setDescription(JsonParser.getString(item, "fileDescription", ""));
                file.setName(JsonParser.getString(item, "fileName", ""));
                file.setUrl(JsonParser.getString(item, "fileURL", ""));

                fileList.add(file);
            }
        }
        updateVisibilityList(fileList.size());
        return fileList;
    }

    private void updateLastUpdate() {
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), FileListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(FileListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean show) {
        // mSwipeRefreshLayout is null after onDestroyView, so it is checked as well as visibility.
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible && FileListFragment.mSwipeRefreshLayout != null) {
            FileListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    private void persistData(List<FileVO> fileList) {
        FileModel.getInstance().setFileList(key, fileList);
        FileModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean isRefresh) {
        FileModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
