/*
 * Shows the general announction list for a key from the arguments. The view starts from
 * AnnouncementGenModel's stored list for that key, then an AnnouncementTask is run with this
 * fragment, the key and request values read from SharedPreferences; a pull to refresh, or onResume
 * after forceToRefresh was set, runs it again with a forced refresh. Several fields are static, so
 * code anywhere in the app reaches the current list screen through them; they are set in
 * onCreateView and cleared in onDestroyView. Tapping a row pushes AnnouncementGenDetailFragment on
 * the back stack, and the "new" menu item either starts CourseActivity in DASH mode or opens
 * AnnouncementNewFragment in COURSE mode.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.AnnouncementConstants.TYPE;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenVO;
import com.melralor.mooestroevora.course.CourseActivity;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementGenListFragment extends FragmentMelralor implements
        OnItemClickListener, OnRefreshListener {

	/**
	 * Read and reset in onResume: a true value there starts exactly one forced fetch for the
	 * current type.
	 */
	public static boolean forceToRefresh = false;
	/**
	 * True from onCreateView and onResume until onPause, so it tells whether a list screen is in
	 * the foreground.
	 */
	public static boolean isVisible = false;

	/**
	 * Reset to false every time the view is built.
	 */
	public static boolean updateAdapter = false;

	private static final String SCREEN_NAME = "ANNOUNCEMENT GENERAL LIST";

	/**
	 * ArrayAdapter keeps the list it is given rather than a copy, so this is the adapter's own
	 * list, and onItemClick's positions match rows as long as the model changes that list in
	 * place.
	 */
	private List<AnnouncementGenVO> mItems;

	public static SwipeRefreshLayout mSwipeRefreshLayout;

	public static AnnouncementGenAdapter mAdapter;
	private CourseVO courseSelected;
	private TYPE type;

	public static AnnouncementActivity1 activity;

	public static ActionBar mActionBar;

	public static TextView mEmptyList;

	/**
	 * Static, so the key of the last built list screen applies to every instance, including in
	 * onResume and the task.
	 */
	public static String key;

	public AnnouncementGenListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.ann_list_view_normal_p_style1,
		        container, false);
		Log.d("=======", "===onItemClick=11111===");
		Bundle bundle = getArguments();
		// With no arguments, type stays null, so onRefresh and the forced refresh in onResume
		// start no task, and key keeps its previous static value.
		if (bundle != null) {
			key = bundle.getString("com.melralor.key");
			type = (TYPE) bundle.get("com.melralor.type");
			Log.d("===type", "==type====" + type);
			if (bundle.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
			}
		}

		activity = (AnnouncementActivity1) getActivity();
		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.ann_list_title_text_view);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
		        .findViewById(R.id.announcement_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(
		        android.R.color.holo_blue_bright, android.R.color.holo_green_light,
		        android.R.color.holo_orange_light, android.R.color.holo_purple);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 24dp to pixels for this screen; at a density of 2.0 that is 48, so the refresh
		// spinner ends 48 pixels below the top.
		int spinnerStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        24, metrics);
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, spinnerStart);

		mEmptyList = (TextView) rootView.findViewById(R.id.ann_list_empty);

		// The size is read straight away, so the model must return a list, possibly empty, and
		// never null.
		mItems = AnnouncementGenModel.getInstance().getGenAnnList(key);

		mAdapter = new AnnouncementGenAdapter(this.getActivity(), mItems);

		setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView listView = (ListView) rootView.findViewById(R.id.ann_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		isVisible = true;
		updateAdapter = false;

		// Runs on every view build, including a return from the detail screen, since replace
		// destroys this view; only refreshes pass true.
		executeTask(false, courseSelected);
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
		Log.d("=======", "===onItemClick==2222==");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		Log.d("=======", "===onItemClick=33333===");
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		AnnouncementGenVO item = mItems.get(position);

		Bundle arg = new Bundle();
		arg.putSerializable(AnnouncementConstants.KEY_ANNOUNCEMENT, item);
		// Stored alongside the item with putSerializable; the String key is Serializable, so this
		// works like putString.
		arg.putSerializable("com.melralor.key", key);

		AnnouncementGenDetailFragment fragment = new AnnouncementGenDetailFragment();
		fragment.setArguments(arg);

		fragmentTransaction.replace(R.id.main_container, fragment);
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		// Runs the replace at once instead of on a later pass of the main thread.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_announcement, menu);
		// Preferences live in a private file named after the app's package; the same file is read
		// in getParameters.
		SharedPreferences prefs = getActivity().getSharedPreferences(
		        getActivity().getPackageName(), Context.MODE_PRIVATE);
		String roleId = prefs.getString("roleId", null);
		// getRole() is the receiver of equals, so a missing roleId (null) fails both tests and the
		// new item stays visible; the send item is removed for every role.
		if (Role.STUDENT.getRole().equals(roleId)
		        || Role.ALUMNI.getRole().equals(roleId)) {
			menu.removeItem(R.id.menu_ann_new);
		}
		menu.removeItem(R.id.menu_ann_send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_ann_new) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			if (TYPE.DASH.equals(type)) {

				// DASH mode hands the choice of course to CourseActivity, with request code 200,
				// instead of opening the new-announcement form here.
				Intent intent = new Intent(getActivity(), CourseActivity.class);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("com.melralor.type", TYPE.NEW);
				params.put("com.melralor.key", key);
				params.put("com.melralor.tabs", true);

				// The nested maps travel as one Serializable extra, so every value put in them,
				// including the activity class and the TYPE value, must be Serializable.
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.type", "TYPE_NO_DASH");
				content.put("com.melralor.key", key);
				content.put("class", getActivity().getClass());
				content.put("com.melralor.content", params);

				intent.putExtra("com.melralor.content", content);

				startActivityForResult(intent, 200);

			} else if (TYPE.COURSE.equals(type)) {
				Log.d("===menu_ann_new==", "===menu_ann_new else===");
				AnnouncementNewFragment fragment = new AnnouncementNewFragment();
				Bundle bundle = new Bundle();
				if (courseSelected != null) {
					bundle.putSerializable("course", courseSelected);
				}
				fragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.main_container, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				fragmentManager.executePendingTransactions();
			}
		}
		// Always defers to super and returns its result, including for the new item handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// DASH passes no course, COURSE passes the selected one; any other type, or null, starts
		// no task.
		if (TYPE.DASH.equals(type)) {
			executeTask(true, null);
		} else if (TYPE.COURSE.equals(type)) {
			executeTask(true, courseSelected);
		}
	}

	/**
	 * Builds the request values for the list task from preferences, with fixed source "BOTH".
	 */
	private HashMap<String, Object> getParameters() {
		Map<String, Object> params = new HashMap<String, Object>();

		SharedPreferences prefs = getActivity().getSharedPreferences(
		        getActivity().getPackageName(), Context.MODE_PRIVATE);

		params.put("userId",
		        prefs.getString("userId", null));
		params.put("userNC",
		        prefs.getString("userNC", null));
		// This value comes from the "profile" preference, while onCreateOptionsMenu checks the
		// stored "roleId".
		params.put("roleId",
		        prefs.getString("profile", null));
		params.put("userToken",
		        prefs.getString("userToken",
		                "NOMOODLE"));
		// Kept as a String; with nothing stored the request asks for "40".
		params.put("numMax",
		        prefs.getString("numMaxList", "40"));

		params.put("source", "BOTH");

		params.put("userData",
		        prefs.getString("userData", null));

		// params is created as a HashMap, so this cast always succeeds.
		return (HashMap<String, Object>) params;
	}

	private HashMap<String, Object> getParameters(CourseVO course) {
		HashMap<String, Object> params = getParameters();

		getActivity().getSharedPreferences(
		        getActivity().getPackageName(), Context.MODE_PRIVATE);

		return params;
	}

	private void executeTask(boolean forceRefresh, CourseVO course) {
		// A new task is built on each call, tied to this fragment and the current static key.
		AnnouncementTask task = new AnnouncementTask(this.getActivity());
		task.setForceRefresh(forceRefresh);
		task.setFragment(this);
		task.setKey(key);
		task.executeTask(AnnouncementConstants.GET_GEN_ANN_LIST,
		        AnnouncementConstants.ANN_GET_LIST_GEN_CLIENT, getParameters());

	}

	@Override
	public void onResume() {
		super.onResume();
		// activity was set in onCreateView, which runs before onResume, so the last-update display
		// goes to the current host.
		FragmentMelralor.updateLastUpdate(AnnouncementGenModel
		        .getInstance().getLastUpdate(key), activity);
		if (forceToRefresh) {
			forceToRefresh = false;
			if (TYPE.DASH.equals(type)) {
				executeTask(true, null);
			} else if (TYPE.COURSE.equals(type)) {
				executeTask(true, courseSelected);
			}
		}
		// Counts the model's current list for the key, not mItems, so the empty text reflects what
		// the task has stored since the view was built.
		setVisibilityEmptyList(mEmptyList, AnnouncementGenModel.getInstance()
		        .getGenAnnList(key).size());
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
		mActionBar = null;
		mAdapter = null;
		mSwipeRefreshLayout = null;
		mEmptyList = null;
	}

}
