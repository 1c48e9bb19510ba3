/*
 * Shows a swipe-to-refresh list of announcements for one key, either for the dashboard (DASH) or
 * for a single course (COURSE), as chosen by the fragment arguments. onCreateView first shows the
 * cached list that AnnouncementModel holds for the key, then starts an AnnouncementTask download.
 * Swipe, a matching activity result and the forceToRefresh flag seen in onResume all rerun that
 * download with a forced refresh; the type picks the server method and its parameters. Tapping an
 * item opens AnnouncementDetailFragment, and the "new" menu action either opens CourseActivity
 * (DASH) or AnnouncementNewFragment (COURSE). Static fields hold the current activity, views,
 * adapter and flags; onCreateView sets them and onDestroyView clears them.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementVO;
import com.melralor.mooestroevora.course.CourseActivity;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.HashMap;
import java.util.List;

public class AnnouncementListFragment extends FragmentMelralor implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Static, so one value is shared by every instance of this fragment; it is only valid between
	 * onCreateView and onDestroyView.
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static AnnouncementActivity1 activity;
	public static ActionBar mActionBar;
	public static AnnouncementAdapter mAdapter;
	private List<AnnouncementVO> mItems;
	public static String key;
	public static TextView mEmptyList;
	/**
	 * When true at onResume, the adapter is refilled from the model's list for the key and the
	 * flag is cleared; onCreateView starts it at false.
	 */
	public static boolean updateAdapter;
	private static final String SCREEN_NAME = "ANNOUNCEMENT LIST";

	private AnnouncementConstants.TYPE type;
	private CourseVO courseSelected;
	/**
	 * Checked once in onResume and reset to false before the forced download starts, so one
	 * request to refresh gives one download.
	 */
	public static boolean forceToRefresh;
	/**
	 * True after onCreateView, onResume and onActivityResult, and false after onPause.
	 */
	public static boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ann_list_view_normal_p_style1,
				container, false);

		// Arguments give the key, the type and an optional course. Without arguments the type
		// stays null, and no branch of executeTask runs.
		Bundle b = getArguments();
		if (b != null) {
			key = b.getString("com.melralor.key");
			type = (AnnouncementConstants.TYPE) b
					.get("com.melralor.type");
			Log.d("========", "====AnnouncementListFragment===" + type);
			if (b.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get(
						"course");
			}
		}

		// The host must be an AnnouncementActivity1, or this cast throws ClassCastException.
		activity = (AnnouncementActivity1) getActivity();
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.ann_list_title_text_view);
		// The tabs are shown here because AnnouncementNewFragment hides them.
		activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.announcement_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Adjust spinner position to the bottom of the ActionBar
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 24 /* 24dp */, getResources()
								.getDisplayMetrics()));

		mEmptyList = (TextView) view.findViewById(R.id.ann_list_empty);
		// The cached list is shown before the download. The same list object goes to the adapter
		// and is later indexed by onItemClick.
		mItems = AnnouncementModel.getInstance().getAnnList(key);
		mAdapter = new AnnouncementAdapter(getActivity(), mItems);
		setVisibilityEmptyList(mEmptyList, mItems.size());

		ListView mList = (ListView) view.findViewById(R.id.ann_list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		isVisible=true;
		updateAdapter=false;
		// Download information
		executeTask(false, courseSelected);

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The position indexes mItems, the list handed to the adapter when the view was created.
		AnnouncementVO item = mItems.get(position);
		Bundle bundle = new Bundle();

		bundle.putSerializable("announcement", item);
		bundle.putSerializable("com.melralor.key", key);

		AnnouncementDetailFragment f = new AnnouncementDetailFragment();

		f.setArguments(bundle);
		ft.replace(R.id.main_container, f);
		ft.addToBackStack("DETAIL");
		ft.commit();
		// Runs the replace at once rather than leaving it queued on the main thread.
		fm.executePendingTransactions();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_announcement, menu);
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE);

		String roleId = sharedPreferences.getString(
				"roleId", null);
		Log.d("====","====="+roleId);
		// Students and alumni lose the "new" action. A missing roleId (null) keeps it, because
		// equals(null) is false. The "send" action is always removed from this screen.
		if (Role.STUDENT.getRole().equals(roleId)
				|| Role.ALUMNI.getRole().equals(roleId)) {
			menu.removeItem(R.id.menu_ann_new);
		}

		menu.removeItem(R.id.menu_ann_send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_ann_new) {

			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Log.d("=======1233type===","===="+"12333type==="+type);
			// For DASH a course must be chosen first. CourseActivity is started with request code
			// 200, and its nested map carries the NEW type for the next step.
			if (AnnouncementConstants.TYPE.DASH.equals(type)) {
				Log.d("===DASH===","====DASH===");
				// select course
				Intent intent = new Intent(getActivity(), CourseActivity.class);
				HashMap<String, Object> content = new HashMap<String, Object>();
				content.put("com.melralor.type", AnnouncementConstants.TYPE.NEW);
				content.put("com.melralor.key", key);
				content.put("com.melralor.tabs", true);

				HashMap<String, Object> bundle = new HashMap<String, Object>();
				bundle.put("com.melralor.type", "TYPE_NO_DASH");
				bundle.put("com.melralor.key", key);
				Log.d("=======","==getActivity().getClass()======"+getActivity().getClass());

				bundle.put("class", getActivity().getClass());
				bundle.put("com.melralor.content", content);
				intent.putExtra("com.melralor.content", bundle);
				startActivityForResult(intent, 200);
			} else if (AnnouncementConstants.TYPE.COURSE.equals(type)) {
				// create announcement
                Log.d("===COURSE===","====COURSE===");
				AnnouncementNewFragment f = new AnnouncementNewFragment();
				Bundle bundle = new Bundle();

				// No type is put here, so AnnouncementNewFragment sees a null type and sends its
				// request under "new_ann_course".
				if (courseSelected != null)
					bundle.putSerializable("course",
							courseSelected);

				f.setArguments(bundle);
				ft.replace(R.id.main_container, f);
				ft.addToBackStack(null);
				ft.commit();
				fm.executePendingTransactions();
			}
		}

		// Returns the superclass result even when the "new" item was handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// DASH refreshes without a course and COURSE refreshes with the selected one. Any other
		// type starts no task.
		if (AnnouncementConstants.TYPE.DASH.equals(type))
			executeTask(true, null);
		else if (AnnouncementConstants.TYPE.COURSE.equals(type))
			executeTask(true, courseSelected);
	}

	/**
	 * Builds the base request from the app's private preferences. roleId is read from the
	 * "profile" entry. userToken falls back to "NOMOODLE", and numMax falls back to "40" when
	 * "numMaxList" is unset.
	 */
	private HashMap<String, Object> getParameters() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE);

		params.put("userId", sharedPreferences.getString(
				"userId", null));
		params.put("userNC", sharedPreferences.getString(
				"userNC", null));
		params.put("roleId",
				sharedPreferences.getString("profile", null));
		params.put("userToken",
				sharedPreferences.getString(
						"userToken", "NOMOODLE"));
		params.put("numMax",
				sharedPreferences.getString(
						"numMaxList",
						"40"));

		params.put("source", "BOTH");
		params.put("userData",
				sharedPreferences.getString(
						"userData", null));
		return params;
	}

	/**
	 * Adds course fields to the base parameters. With a null course only the base map is returned.
	 * courseIdLMS comes from getCourseId for "MOOCOM" courses and from getCourseIdLMS otherwise.
	 */
	private HashMap<String, Object> getParameters(CourseVO courseSelected) {

		HashMap<String, Object> params = getParameters();

		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE);
		if (courseSelected != null) {
			params.put("annSource",
					courseSelected.getTypeId());

			if (courseSelected.getTypeId().equals(
					"MOOCOM"))
				params.put("courseIdLMS",
						courseSelected.getCourseId());
			else
				params.put("courseIdLMS",
						courseSelected.getCourseIdLMS());
		}

		return params;
	}

	/**
	 * Both types use the "get_ann_list" operation and differ only in the server method and
	 * parameters. DASH uses the user-wide list, and COURSE uses the list from both sources for the
	 * course.
	 */
	private void executeTask(boolean forceRefresh, CourseVO courseSelected) {
		AnnouncementTask task = new AnnouncementTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setFragment(this);
		task.setKey(key);

		if (AnnouncementConstants.TYPE.DASH.equals(type))
			task.executeTask("get_ann_list",
					"annGetListByUserClient", getParameters());
		else if (AnnouncementConstants.TYPE.COURSE.equals(type))
			task.executeTask("get_ann_list",
					"annGetListBothSourcesForCourseClient", getParameters(courseSelected));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		isVisible=true;
		// Refreshes only when the result code equals the request code. For example, result 200 for
		// the request 200 sent from the menu triggers it, and any other result does not.
		if (requestCode == resultCode) {
			if (AnnouncementConstants.TYPE.DASH.equals(type))
				executeTask(true, null);
			else if (AnnouncementConstants.TYPE.COURSE.equals(type))
				executeTask(true, courseSelected);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows when the model last updated this key before any refresh starts.
		updateLastUpdate(
				AnnouncementModel.getInstance().getLastUpdate(key), activity);

		if (forceToRefresh) {
			forceToRefresh=false;
			if (AnnouncementConstants.TYPE.DASH.equals(type))
				executeTask(true, null);
			else if (AnnouncementConstants.TYPE.COURSE.equals(type))
				executeTask(true, courseSelected);
		}
		if (updateAdapter)
		{
			// Uses the model's current list for the key, which may differ from mItems after a
			// download.
			setVisibilityEmptyList(mEmptyList, AnnouncementModel.getInstance().getAnnList(key),mAdapter);
			updateAdapter=false;
		}
		isVisible = true;
	}
	@Override
	public void onPause()
	{
		super.onPause();
		isVisible=false;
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
