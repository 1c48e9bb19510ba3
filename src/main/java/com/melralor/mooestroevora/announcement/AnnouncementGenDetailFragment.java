/*
 * Shows one AnnouncementGenVO from the fragment's arguments: title, code and publication date in
 * text views and the description as HTML in a WebView. Building the view hides the host's tabs,
 * sets the action bar title and clears the subtitle, then marks the item's "ann" notification
 * read, which the list adapters check for their unread marker. The host must be an
 * AnnouncementActivity1, and the WebView's pause and resume follow the fragment's.
 */
package com.melralor.mooestroevora.announcement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenVO;

public class AnnouncementGenDetailFragment extends FragmentMelralor {

	/**
	 * Static, so every instance shares it; it points at the host of the most recently built view
	 * until onDestroyView clears it.
	 */
	public static AnnouncementActivity1 activity;
	WebView mAnnDetail;
	private static final String SCREEN_NAME = "ANNOUNCEMENT DETAIL";

	public AnnouncementGenDetailFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.ann_detail_view_normal_p_style1, container, false);

		activity = (AnnouncementActivity1) getActivity();
		// The cast above fails with ClassCastException in any other host, and the host layout must
		// contain a view with id tabs.
		activity.findViewById(R.id.tabs).setVisibility(View.GONE);

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.ann_detail_title_text_view);
		actionBar.setSubtitle(null);

		// The list fragment puts the tapped item here under KEY_ANNOUNCEMENT; with no arguments or
		// no item, the setText calls below throw NullPointerException.
		AnnouncementGenVO item = (AnnouncementGenVO) (getArguments().get(AnnouncementConstants.KEY_ANNOUNCEMENT));

		TextView title = ((TextView) rootView.findViewById(R.id.ann_title_text_view));
		TextView code = ((TextView) rootView.findViewById(R.id.ann_code_text_view));
		TextView date = ((TextView) rootView.findViewById(R.id.ann_date_text_view));

		mAnnDetail = (WebView) rootView.findViewById(R.id.ann_detail_text_view);

		title.setText(item.getTitle());
		date.setText(item.getPubdate());
		code.setText(item.getCode());

		String desc = item.getDescription();
		mAnnDetail.getSettings().setDefaultTextEncodingName("utf-8");
		// A null base URL plus explicit mime type and encoding lets the HTML load as written,
		// without the URL encoding loadData would need for characters such as %.
		mAnnDetail.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);

		// Runs on every view build, so coming back to this fragment from the back stack marks the
		// item read again.
		NotificationCore.markRead("ann", item.getId(), null);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is set for anything the base class does in
		// that call.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// mAnnDetail comes from onCreateView, which the lifecycle runs before onPause or onResume.
		mAnnDetail.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mAnnDetail.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Released so the static field does not keep this screen's activity after it is gone; the
		// next onCreateView sets it again.
		activity = null;
	}
}
