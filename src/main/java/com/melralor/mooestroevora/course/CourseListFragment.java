/*
 * Shows the course list for the key passed in the fragment arguments: the rows come first from
 * CourseModel's cached list and are then refreshed by a CourseTask. The swipe layout, empty label,
 * adapter, host activity and visibility flag are published in static fields so the task's
 * callbacks can update this screen when a response arrives. onCreateView and onResume set those
 * fields, onPause clears the flag and onDestroyView releases the views. A row click either opens a
 * detail fragment chosen by the stored role, or starts classToLoad and closes the host activity
 * when that returns with a matching result.
 */
package com.melralor.mooestroevora.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseModel;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String SCREEN_NAME = "COURSE LIST";

	/**
	 * Static so CourseTask can reach the views of the list on screen; a second onCreateView
	 * overwrites them, so only the most recently created list is bound.
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static TextView mEmptyList;
	public static CourseAdapter mAdapter;
	public static CourseActivity activity;
	public static boolean isRefresh;
	/**
	 * True from onCreateView or onResume until onPause; CourseTask touches the adapter and labels
	 * only while it is true.
	 */
	public static boolean isVisible;

	/**
	 * Starts empty and is replaced by the nested content map for "TYPE_NO_DASH" screens; a click
	 * adds the chosen course to it and sends it as the intent extra.
	 */
	private HashMap<String, Object> contentToLoad = new HashMap<>();

	private String key;
	private String type;
	private Class<?> classToLoad;
	/**
	 * The list handed to the adapter; onItemClick picks the clicked course from it by position.
	 */
	private List<CourseVO> mItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		// The host must be a CourseActivity, otherwise this cast throws ClassCastException.
		activity = (CourseActivity) getActivity();


		Bundle bundle = getArguments();
		HashMap<String, Object> bundleContent;
		if (bundle != null) {
			// Arguments must carry a HashMap under "com.melralor.content". The class and nested
			// content are read only for "TYPE_NO_DASH" screens.
			bundleContent = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
			if (bundleContent.containsKey("com.melralor.key")) {
				key = (String) bundleContent.get("com.melralor.key");
			}
			if (bundleContent.containsKey("com.melralor.type")) {
				type = bundleContent.get("com.melralor.type").toString();
				if ("TYPE_NO_DASH".equals(type)) {
					classToLoad = (Class<?>) bundleContent.get("class");
					Log.d("===classToLoad==", "===classToLoad==" + classToLoad);
					contentToLoad = (HashMap<String, Object>) bundleContent.get("com.melralor.content");
				}
			}
		}
		// key is used unconditionally from here on, so the arguments must supply "com.melralor.key".
		// Only "com.melralor.dashStudent" gets the student title; every other key gets the professor
		// title.
		if (key.equals("com.melralor.dashStudent")) {
			activity.setTitle(getString(R.string.course_list_title_text_view));
		} else {
			activity.setTitle(getString(R.string.course_list_title_text_view_professor));
		}
		// This fragment is passed as the listener, so a pull on the list calls onRefresh.
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.course_container, this);

		mEmptyList = (TextView) rootView.findViewById(R.id.course_list_empty);
		// The cached list for the key is shown at once, before any network answer, and the empty
		// label follows its size.
		mItems = CourseModel.getInstance().getCourseList(key);
		mAdapter = new CourseAdapter(getActivity(), mItems);
		setVisibilityEmptyList(mEmptyList, mItems.size());
		ListView listView = (ListView) rootView.findViewById(R.id.course_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		isVisible = true;
		// A non-forced run only calls the service when the model says it is time to refresh;
		// otherwise the cached rows stay.
		executeTask(false);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		CourseVO item = mItems.get(position);
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransaction;
		Log.d("======", "====1111111===");
		// Only "TYPE_DASH" opens a detail fragment; any other type, including none, launches
		// classToLoad.
		if ("TYPE_DASH".equals(type)) {


			fragmentManager = this.getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			Log.d("======", "====222222===");
			Bundle bundle = new Bundle();
			bundle.putSerializable("course", item);

			SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
			String profile = preferences.getString("roleId", null);

			Fragment fragment;
			// Comparing against the role constant first means a missing "roleId" preference falls
			// through to the professor detail.
			if (Role.STUDENT.getRole().equals(profile)) {
				fragment = new CourseDetailStudentFragment();
			} else {
				fragment = new CourseDetailProfessorFragment();
			}

			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.main_container, fragment);
			fragmentTransaction.addToBackStack("DETAIL");
			fragmentTransaction.commit();
			// Runs the replace now instead of on a later pass of the main thread.
			fragmentManager.executePendingTransactions();
		} else {

			Log.d("======", "====33333===");
			Intent intent = new Intent(getActivity(), classToLoad);
			contentToLoad.put("course", item);
			// The "com.melralor.noKey" marker asks for the clicked course's id to be passed as the
			// key.
			if (contentToLoad.containsKey("com.melralor.noKey")) {
				contentToLoad.put("com.melralor.key", item.getCourseId());
			}
			intent.putExtra("com.melralor.content", contentToLoad);
			// Request code 200 is what onActivityResult compares the result code against.
			startActivityForResult(intent, 200);
			Log.d("======", "====55555===");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when the started activity answers with the same code as the request, 200 here: that
		// result is passed on to this activity's caller and the activity finishes.
		if (requestCode == resultCode) {
			Intent intent = new Intent();
			getActivity().setResult(200, intent);
			getActivity().finish();
		}
	}

	/**
	 * Every run uses the "getStudentCourse" action on the "courseGetListClient" service with
	 * filter "ACTUAL"; forceRefresh is true only when it comes from onRefresh.
	 */
	private void executeTask(boolean forceRefresh) {
		CourseTask task = new CourseTask(getActivity());
		task.setKey(key);
		task.setForceRefresh(forceRefresh);
		task.setFilter("ACTUAL");
		task.executeTask("getStudentCourse", "courseGetListClient", getParameters());
	}

	/**
	 * Values come from the app's private preferences; missing ones are sent as null, except
	 * "userToken", which defaults to "NOMOODLE". The "roleId" parameter is read from the "profile"
	 * preference.
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<>();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		parameters.put("userId", preferences.getString("userId", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
		parameters.put("userData", preferences.getString("userData", null));

		return parameters;
	}

	@Override
	public void onRefresh() {
		executeTask(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request may have finished while this screen was paused, so the rows, the last-update
		// label and empty label are re-read from the model.
		FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), activity);
		// A copy, since the adapter may hold the model's own list, which clear() would empty.
		List<CourseVO> courses = new ArrayList<>(CourseModel.getInstance().getCourseList(key));
		mAdapter.clear();
		mAdapter.addAll(courses);
		setVisibilityEmptyList(mEmptyList, CourseModel.getInstance().getSizeList(key));
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// While false, a response only updates the model; onResume then reloads the rows from it.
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
