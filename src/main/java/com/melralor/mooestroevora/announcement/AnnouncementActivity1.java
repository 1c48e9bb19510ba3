/*
 * Hosts the announcement screens with a design-library TabLayout whose two tabs use custom
 * inflated views. onCreate builds both tab views and reads key, type, course and a tabs flag from
 * the intent's content map. It adds the tabs only when the flag is true, then shows a first
 * fragment chosen by type, using replace. onTabSelected swaps between the course and general list
 * fragments by tab position and recolours the tab views so the selected one stands out.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementModel;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.HashMap;

public class AnnouncementActivity1 extends ActivityMelralor implements
		TabLayout.OnTabSelectedListener {

	private String key;
	private AnnouncementConstants.TYPE type;
	private CourseVO course;

	public static Context context;
	public static ActionBar mActionBar;
	private AnnouncementListFragment announcementListFragment;
	private AnnouncementGenListFragment announcementGenListFragment;
	private View courseTabView;
	private View generalTabView;
	boolean tabs;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_activity);

		// Hides the separator that the shared event layout draws below the tabs.
		getWindow().getDecorView().findViewById(R.id.main_separator)
				.setVisibility(View.GONE);

		// Stays false when the intent has no extras, so no tabs are added.
		tabs = false;
		context = this;

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The listener is registered before any tab is added; a selection callback fired while
		// adding tabs finds both list fragments still null and does nothing.
		tabLayout.addOnTabSelectedListener(this);
		TabLayout.Tab courseTab = tabLayout.newTab();
		TabLayout.Tab generalTab = tabLayout.newTab();

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both tabs inflate the same layout and differ only in background colour and text.
		courseTabView = mInflater.inflate(R.layout.event_tab, null);
		generalTabView = mInflater.inflate(R.layout.event_tab, null);

		// The course tab starts in the selected colour and the general tab in the unselected one,
		// matching the list shown first.
		courseTabView.findViewById(R.id.tab).setBackgroundColor(
				Color.parseColor("#872233"));
		generalTabView.findViewById(R.id.tab).setBackgroundColor(
				Color.parseColor("#3C3C3C"));

		((TextView) courseTabView.findViewById(R.id.text1))
				.setText(R.string.ann_tab_course);
		((TextView) generalTabView.findViewById(R.id.text1)).setText(R.string.ann_tab_gen);
		
		Bundle bundleExtras = this.getIntent().getExtras();

		if (bundleExtras != null) {
			// The extras must carry the content map under this key, because containsKey is called
			// on it.
			HashMap<String, Object> content = (HashMap<String, Object>) bundleExtras
					.getSerializable("com.melralor.content");

			if (content.containsKey("com.melralor.key"))
				key = (String) content.get("com.melralor.key");
			if (content.containsKey("com.melralor.type"))
				type = (AnnouncementConstants.TYPE) content.get("com.melralor.type");

		
			if (content.containsKey("course")) {

				course = (CourseVO) content.get("course");
			}

			// "com.melralor.tabs" must be present: unboxing a missing value throws
			// NullPointerException.
			tabs = (Boolean) content.get("com.melralor.tabs");

			// Without tabs the screen shows only the fragment chosen below, with no way to switch.
			if (tabs) {
				
				courseTab.setCustomView(courseTabView);
				courseTab.setTag("COURSES");
				generalTab.setCustomView(generalTabView);
				generalTab.setTag("GENERAL");
				tabLayout.addTab(courseTab);
				tabLayout.addTab(generalTab);
			}

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction;

			transaction = fm.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.melralor.key", key);
			bundle.putSerializable("com.melralor.type", type);
			// Always stored here; the puts inside the cases store the same non-null value again.
			bundle.putSerializable("course", course);

			// The extras must carry "com.melralor.type", or this switch throws NullPointerException.
			switch (type) {
                case COURSE:
                    announcementListFragment = new AnnouncementListFragment();
                    announcementGenListFragment = new AnnouncementGenListFragment();

                    if (course != null) {

                        bundle.putSerializable("course", course);
                    }

                    announcementListFragment.setArguments(bundle);
                    announcementGenListFragment.setArguments(bundle);

                    // Replace, unlike add, also swaps out a fragment restored into the container
                    // after recreation.
                    transaction.replace(R.id.main_container,
                            announcementListFragment);
                    transaction.commit();
                    // Runs the commit at once so the fragment is attached before onCreate returns.
                    fm.executePendingTransactions();
                    break;
                case NEW:

                    Log.d("==NEW==","NEW===");
                    AnnouncementNewFragment newFrag = new AnnouncementNewFragment();
                    if (course != null) {
                        bundle.putSerializable("course", course);
                    }
                    // The form gets the same key, type and course values as the list fragments.
                    newFrag.setArguments(bundle);

                    transaction.replace(R.id.main_container, newFrag);
                    transaction.commit();
                    fm.executePendingTransactions();
                    break;
                case DASH:
                    announcementListFragment = new AnnouncementListFragment();
                    announcementGenListFragment = new AnnouncementGenListFragment();
                    announcementListFragment.setArguments(bundle);
                    announcementGenListFragment.setArguments(bundle);

                    transaction.replace(R.id.main_container, announcementListFragment);
                    transaction.commit();
                    fm.executePendingTransactions();
                    break;
                default:
                    break;
            }
			
			
		}

	}

    @Override
	public void removeModel() {
		AnnouncementModel.getInstance().removeModel();
		AnnouncementGenModel.getInstance().removeModel();
	}

    @Override
	public void setKeyModule() {
	}

    @Override
	public void onTabSelected(TabLayout.Tab tab) {
        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();

		// Both fragments exist for COURSE and DASH; for NEW both are null and nothing changes.
		if (announcementListFragment != null || announcementGenListFragment != null) {
			// Position 0 is the course tab because it was added first.
			if (tab.getPosition() == 0) {
				courseTabView.findViewById(R.id.tab).setBackgroundColor(
						Color.parseColor("#872233"));
				generalTabView.findViewById(R.id.tab).setBackgroundColor(
						Color.parseColor("#3C3C3C"));
				transaction.replace(R.id.main_container,
						announcementListFragment);
				transaction.commit();
			} else {
				// Swaps the two colours so the general tab now shows as selected.
				generalTabView.findViewById(R.id.tab).setBackgroundColor(
						Color.parseColor("#872233"));
				courseTabView.findViewById(R.id.tab).setBackgroundColor(
						Color.parseColor("#3C3C3C"));
				transaction.replace(R.id.main_container,
						announcementGenListFragment);
				transaction.commit();
			}
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
}
