/*
 * Form for writing a new announcement with a title and a detail, showing the course name and code
 * when a "course" argument is given. The "send" menu action hides the keyboard and checks that
 * neither field is empty. It then builds parameters from the app's private preferences plus the
 * course and starts an AnnouncementTask with the "annNewClient" method. The operation is
 * "new_ann_course" when no type argument was given and "new_ann_dash" otherwise. The progress
 * dialog, alert builder and activity are static, created in onCreateView and set to null in
 * onDestroyView.
 */
package com.melralor.mooestroevora.announcement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.HashMap;

public class AnnouncementNewFragment extends FragmentMelralor {

	private EditText mAnnTitle, mAnnDetail;
	/**
	 * Static like the other dialog fields, so one instance is shared across fragment instances. It
	 * is valid only while a view exists.
	 */
	public static ProgressDialog mProgressDialog;

	public static AnnouncementActivity1 activity;
	public static AlertDialog.Builder alert;

	private View view;

	private AnnouncementConstants.TYPE type;
	private CourseVO courseSelected;
	private static final String SCREEN_NAME = "ANNOUNCEMENT NEW";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ann_new_view_normal_p_style1,
				container, false);

		activity = (AnnouncementActivity1) getActivity();
		activity.setTitle(R.string.ann_new_title_text_view);
		activity.setSubtitle(null);
		// Hides the tabs that AnnouncementListFragment shows.
		activity.findViewById(R.id.tabs).setVisibility(View.GONE);

		TextView courseNameText = (TextView) view
				.findViewById(R.id.ann_course_text_view);
		TextView courseCodeText = (TextView) view
				.findViewById(R.id.ann_code_text_view);

		mAnnTitle = (EditText) view.findViewById(R.id.ann_new_title_edit_text);
		mAnnDetail = (EditText) view.findViewById(R.id.ann_new_detail_edit_text);

		Bundle b = getArguments();
		if (b != null) {

			type = (AnnouncementConstants.TYPE) b
					.get("com.melralor.type");

			Log.d("====type==","type====="+type);
			// The course labels are filled only when a course was passed, and this also sets
			// courseSelected for getParameters.
			if (b.containsKey("course")) {
				courseSelected = (CourseVO) getArguments().get(
						"course");
				courseNameText.setText(courseSelected.getCourseName());
				courseCodeText.setText(courseSelected.getCourseCodeDisplay());
			}
		}

		// spinner
		String okLabel = getString(R.string.ok);
		String sendingMessage = getString(R.string.sending);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(sendingMessage);
		mProgressDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss it with the back key while a send is in
		// progress.
		mProgressDialog.setCancelable(false);

		// alert
		alert = new AlertDialog.Builder(getActivity());
		// An OK button with a null listener just closes the dialog.
		alert.setPositiveButton(okLabel, null);
		alert.setCancelable(false);
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressDialog = null;
		activity = null;
		alert = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_announcement, menu);
		// Keeps only the "send" action on this screen.
		menu.removeItem(R.id.menu_ann_new);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menu_ann_send) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the keyboard before validation, so an error alert is not hidden behind it.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			createAnn();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	private void createAnn() {

		// Only the title is trimmed. A title of "  " counts as empty, while a detail of only
		// spaces passes the checks.
		String title = mAnnTitle.getText().toString().trim();
		String detail = mAnnDetail.getText().toString();

		// Both fields empty gives a single combined message instead of two separate ones.
		if ((title.length() <= 0) && (detail.length() <= 0)) {
			showAlert(getString(R.string.ann_error_empty_both));
		} else if (title.length() <= 0) {
			showAlert(getString(R.string.ann_error_empty_title));
		} else if (detail.length() <= 0) {
			showAlert(getString(R.string.ann_error_empty_detail));
		} else {
			HashMap<String, Object> params = getParameters();
			params.put("subject", title);
			params.put("description", detail);

			AnnouncementTask task = new AnnouncementTask(getActivity());
			task.setFragment(this);
			// A null type means the fragment came from a course list, which passes only a course
			// and no type.
			if (type == null)
				task.executeTask("new_ann_course",
						"annNewClient", params);
			else{
				Log.d("======","==executeTask====NEW_ANN_DASH===");
				task.executeTask("new_ann_dash",
						"annNewClient", params);
			}

		}
	}

	/**
	 * Each call creates and shows a new dialog from the shared builder with the latest message.
	 */
	public void showAlert(String msg) {
		alert.setMessage(msg);
		alert.show();
	}

	/**
	 * Unlike the list's parameters, userToken has no fallback here, and no numMax or userData
	 * default is set.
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
				sharedPreferences.getString("userToken",
						null));
		params.put("userData",
				sharedPreferences.getString(
						"userData", null));
		
		// Example: a "MOOCOM" course sends its courseId as courseId, courseIdLMS and courseNC.
		// Other sources send getCourseIdLMS as courseIdLMS. Without a course, none of these keys
		// are set.
		if (courseSelected != null) {
			params.put("source", courseSelected.getTypeId());

			params.put("courseId", courseSelected.getCourseId());

			if (courseSelected.getTypeId().equals(
					"MOOCOM"))
				params.put("courseIdLMS",  courseSelected.getCourseId());
			else
				params.put("courseIdLMS", courseSelected.getCourseIdLMS());
			
			params.put("courseNC", courseSelected.getCourseId());
	
			params.put("courseName", courseSelected.getCourseName());
		}
		
		return params;
	}

}
