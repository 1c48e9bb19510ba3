/*
 * Shows the cached files for one key as a list, opens a tapped file's URL in a browser, and asks
 * FileTask to fetch the list again on creation and on swipe-to-refresh. The fragment publishes its
 * key, visibility, adapter, empty view, spinner and activity in static fields. FileTask reads
 * these when a response arrives and updates this screen only while it is visible and shows the
 * same key. onResume reloads the rows from FileModel.
 */
package com.melralor.mooestroevora.file;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.file.model.FileModel;
import com.melralor.mooestroevora.file.model.FileVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListFragment  extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "FILE LIST";
    /**
     * True from onCreateView or onResume until onPause; FileTask touches the views only while it
     * is true.
     */
    public static boolean isVisible;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set from the "com.melralor.key" argument; it selects the FileModel entry and is compared
     * with each FileTask's key.
     */
    public static String key;
    public static FileActivity activity;
    public static FileAdapter mAdapter;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.file_list_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        this.screenName = SCREEN_NAME;
        activity = (FileActivity) getActivity();

        Bundle extras = getArguments();

        if (extras != null) {
            key = extras.getString("com.melralor.key");
            if(extras.containsKey("course")){
                courseSelected = (CourseVO) this.getArguments().get("course");
            }
        }

        activity.setTitle(getString(R.string.file_list_title));
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.file_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.file_list_empty);

        // Shows the cached rows first, before any fetch has finished.
        List<FileVO> fileList = FileModel.getInstance().getFileList(key);

        mAdapter = new FileAdapter(getActivity(), fileList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, fileList.size());

        ListView listView = (ListView) view.findViewById(R.id.file_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // Set before executeTask so the task's spinner and empty-view updates reach this screen.
        isVisible = true;
        // Not forced: FileTask calls callMashup only if isTimeToRefresh(lastUpdate) returns true
        // and no call for this key is in flight, and keeps showError false.
        executeTask(false);

        // Needs the "course" argument; without it courseSelected is null and this call throws.
        NotificationCore.markRead("fil", null, courseSelected.getCourseId());
        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        FileVO fileVO = mAdapter.getItem(i);
        String url = fileVO.getUrl();
        if(!url.startsWith("https://") && !url.startsWith("http://")){
            url = "http://" + url;
        }
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intentBrowser);
    }

    @Override
    public void onRefresh() {
        // Forced, so FileTask calls the server even when the cache is fresh, unless a call for
        // this key is still in flight.
        executeTask(true);
    }

    /**
     * Builds the request parameters from values saved in the app's SharedPreferences plus the
     * selected course's LMS id; absent values are sent as null, except userToken, which falls back
     * to a fixed string.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userData", sharedPreferences.getString("userData", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
        return parameters;
    }

    private void executeTask(boolean forceRefresh) {
        FileTask fileTask = new FileTask(getActivity());
        fileTask.setForceRefresh(forceRefresh);
        fileTask.setKey(key);
        fileTask.executeTask(FileConstants.ACTION_GET_FILE_LIST, FileConstants.FILE_GET_FILE_BY_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the rows, the label and empty view, since FileTask may have changed the cache
        // while this screen was paused.
        FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), activity);
        // A copy, since the adapter may hold the model's own list, which clear() would empty.
        List<FileVO> fileList = new ArrayList<FileVO>(FileModel.getInstance().getFileList(key));
        mAdapter.clear();
        mAdapter.addAll(fileList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, FileModel.getInstance().getFileList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }

}
