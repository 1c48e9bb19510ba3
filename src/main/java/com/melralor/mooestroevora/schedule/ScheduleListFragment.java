package com.melralor.mooestroevora.schedule;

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
import com.melralor.mooestroevora.schedule.model.ScheduleModel;
import com.melralor.mooestroevora.schedule.model.ScheduleVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Publishes its adapter, views and key through statics so ScheduleTask can update them. Tasks only
 * do so while the fragment is visible and the keys match.
 */
public class ScheduleListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * Static variable with the current fragment visibility
	 */
	public static boolean isVisible = false;

	/**
	 * Static variable with the current module key
	 */
	public static String key;

	/**
	 * Static reference to current list adapter
	 */
	public static ScheduleAdapter mAdapter;

	/**
	 * Static reference to current refresh layout
	 */
	public static SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Static reference to current empty list text
	 */
	public static TextView mEmptyList;

	/**
	 * Static reference to current activity
	 */
	public static ScheduleActivity activity;

	/**
	 * Screen Name string
	 */
	private static final String SCREEN_NAME = "SCHEDULE LIST";

	/**
	 * Static reference to current fragment type - 
	 * DASH or COURSE
	 */
	private static ScheduleConstants.TYPE type;

	/**
	 * Reference to current selected course VO when
	 * the type is COURSE
	 */
	private CourseVO courseSelected;

	/**
	 * Method called to generate the view for the main
	 * of the current screen
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.schedule_list_view_normal_p_style1, container, false);
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		super.screenName = SCREEN_NAME;

		Bundle bundle = getArguments();
		if(bundle != null){
			// With no arguments, the static key and type keep the values from the previous
			// instance.
			key = bundle.getString("com.melralor.key");
			// A missing type leaves null, which executeTask treats as a course request.
			type = (ScheduleConstants.TYPE) bundle.get("com.melralor.type");
			if(bundle.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get("course");
			}
		}

		// The host must be a ScheduleActivity, or this cast throws.
		activity = (ScheduleActivity) getActivity();
		activity.setTitle(getString(R.string.schedule_list_title));

		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.schedule_container, this);
		mEmptyList = (TextView) v.findViewById(R.id.schedule_empty);

		// Shows the cached list at once; the task below may replace it later. The model must
		// return a non-null list, since size() is called on it.
		List<ScheduleVO> schedule = ScheduleModel.getInstance().getScheduleList(key);		
		mAdapter = new ScheduleAdapter(getActivity(), schedule);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, schedule.size());

		ListView listView = (ListView) v.findViewById(R.id.schedule_list);
		listView.setAdapter(mAdapter);
		listView.setTextFilterEnabled(false);
		listView.setOnItemClickListener(this);

		// Set before executeTask so the task's showSwipeRefresh can reach the spinner on this
		// first call.
		isVisible = true;		
		//Remove notification
		NotificationCore.markRead("sch", null, null);
		// Not forced: the mashup is called only when the cached data is stale and no request for
		// this key is pending.
		executeTask(false);
		return v;
	}

	/**
	 *  Called when a manual refresh (swipe) is done
	 */
	@Override
	public void onRefresh() {
		// A forced refresh also turns on error display in the task.
		executeTask(true);
	}

	/**
	 * Method that gets and sets all the parameters used to call the mashup
	 * 
	 * @return {@link HashMap<String, Object>}
	 */
	private HashMap<String, Object> getParameters() {
		HashMap<String, Object> parameters = new HashMap<String, Object>();

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parameters.put("userId", sharedPreferences.getString("userId", null));
		parameters.put("userData", sharedPreferences.getString("userId", null));
		parameters.put("userNC", sharedPreferences.getString("userNC", null));
		parameters.put("roleId", sharedPreferences.getString("profile", null));

		// Course parameters are sent only when the fragment was opened with a "course" argument.
		if (courseSelected != null) {
			parameters.put("courseId", courseSelected.getCourseId());
			parameters.put("courseData", courseSelected.getCourseData());
		}
		return parameters;
	}

	/**
	 * Create the task and execute it 
	 * 
	 * @param update - force refresh data before execute
	 */
	private void executeTask(boolean update) {
		ScheduleTask task = new ScheduleTask(getActivity());
		task.setForceRefresh(update);
		task.setKey(key);

		if(ScheduleConstants.TYPE.DASH ==  type) { 
			task.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_DASH, ScheduleConstants.SCHEDULE_GET_WEEK_CLIENT, getParameters());
		} else { 
			task.executeTask(ScheduleConstants.ACTION_GET_SCHEDULE_COURSE, ScheduleConstants.SCHEDULE_GET_COURSE_CLIENT, getParameters());
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();

		// A task that finished while paused skipped the view updates, so the rows, the header and
		// empty text are re-read from the model.
		updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);
		// A copy, since the adapter may hold the model's own list, which clear() would empty.
		List<ScheduleVO> schedule = new ArrayList<ScheduleVO>(ScheduleModel.getInstance().getScheduleList(key));
		mAdapter.clear();
		mAdapter.addAll(schedule);
		setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getSizeList(key));
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops task callbacks from touching this fragment's views.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the model's list directly, so the adapter must hold the same items
		// in the same order.
		ScheduleVO vo = ScheduleModel.getInstance().getScheduleList(key).get(position);
		// A schedule without a link has nothing to open, and the tap then does nothing.
		if (vo.getLink().isEmpty()) {
			return;
		}
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getLink()));
		startActivity(browserIntent);
	}

}
