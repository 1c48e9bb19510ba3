/*
 * Hosts the announcement screens under action-bar tabs. onCreate reads key, type and course from
 * the intent's content map, adds a course tab and a general tab, and puts all three values into
 * one argument bundle. The type picks the first fragment. COURSE and DASH create both list
 * fragments sharing that bundle and show the course list, and onTabSelected later swaps between
 * the two. NEW shows the new-announcement fragment, and the tabs then do nothing because the list
 * fragment stays null. The static context and action bar are set in onCreate and cleared in
 * onDestroy.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementModel;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.HashMap;

public class AnnouncementActivity extends ActivityMelralor implements
		ActionBar.TabListener {

	private String key;
	private AnnouncementConstants.TYPE type;
	private CourseVO course;
	/**
	 * Static so other classes can reach the bar; valid only between onCreate and onDestroy.
	 */
	public static ActionBar mActionBar;
	public static Context context;
	private AnnouncementListFragment announcementListFragment;
	private AnnouncementGenListFragment announcementGenListFragment;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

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

			// Tabs are added before any fragment exists, so a selection callback fired while
			// adding them finds announcementListFragment null and does nothing.
			mActionBar = getSupportActionBar();
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			ActionBar.Tab tabCourses = mActionBar
					.newTab()
					.setText(getString(R.string.ann_tab_course))
					.setTag("COURSES").setTabListener(this);

			ActionBar.Tab tabGeneral = mActionBar
					.newTab()
					.setText(getString(R.string.ann_tab_gen))
					.setTag("GENERAL").setTabListener(this);

			mActionBar.addTab(tabCourses);
			mActionBar.addTab(tabGeneral);

			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction;

			transaction = fm.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.melralor.key", key);
			bundle.putSerializable("com.melralor.type", type);
			// Always stored here; the puts inside the cases store the same non-null value again.
			bundle.putSerializable("course", course);

			// The extras must carry "com.melralor.type". A switch on a null enum throws
			// NullPointerException.
			switch (type) {
	            case COURSE:
	                announcementListFragment = new AnnouncementListFragment();
	                announcementGenListFragment = new AnnouncementGenListFragment();

	                if (course != null) {

	                    bundle.putSerializable("course", course);
	                }

	                announcementListFragment.setArguments(bundle);
	                announcementGenListFragment.setArguments(bundle);

	                // On recreation the fragment manager restores the previous fragment, so a new
	                // one is added only on first creation; the commit then runs with nothing to
	                // add.
	                if (savedInstanceState == null)
	                    transaction.add(R.id.main_container, announcementListFragment);
	                transaction.commit();
	                // Runs the commit at once so the fragment is attached before onCreate returns.
	                fm.executePendingTransactions();
	                break;
	            case NEW:
	                AnnouncementNewFragment newFrag = new AnnouncementNewFragment();
	                if (course != null) {
	                    bundle.putSerializable("course", course);
	                }

	                newFrag.setArguments(bundle);

	                // Replace rather than add, so whatever sits in the container gives way to the
	                // new-announcement form.
	                transaction.replace(R.id.main_container, newFrag);
	                transaction.commit();
	                fm.executePendingTransactions();
	                break;
	            case DASH:
	                announcementListFragment = new AnnouncementListFragment();
	                announcementGenListFragment = new AnnouncementGenListFragment();
	                announcementListFragment.setArguments(bundle);
	                announcementGenListFragment.setArguments(bundle);

	                if (savedInstanceState == null)
	                    transaction.add(R.id.main_container, announcementListFragment);
	                transaction.commit();
	                fm.executePendingTransactions();
	                break;
	            default:
	                break;
	        }
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static references so they no longer point at the destroyed activity.
		context = null;
		mActionBar = null;
	}

    @Override
	public void removeModel() {
		// Clears both announcement caches, the course one and the general one.
		AnnouncementModel.getInstance().removeModel();
		AnnouncementGenModel.getInstance().removeModel();
	}

    @Override
	public void setKeyModule() {
	}

    @Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Null for NEW or when the type is missing from the extras, so switching tabs then changes
		// nothing.
		if (announcementListFragment != null) {
            FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

            // The tag set in onCreate, not the tab position, picks the fragment: "COURSES" gives
            // the course list and any other tag the general list.
            if (tab.getTag().equals("COURSES")) {
				transaction.replace(R.id.main_container,
						announcementListFragment);

				transaction.commit();
			} else {
				transaction.replace(R.id.main_container,
						announcementGenListFragment);
				transaction.commit();
			}
		}

	}

    @Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

    @Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
