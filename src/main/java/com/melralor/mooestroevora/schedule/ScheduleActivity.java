/*
 * Hosts the schedule list screen. It keeps itself in a static context field, hands the launching
 * intent's extras to a ScheduleListFragment as its arguments, and clears the schedule model on
 * request.
 */
package com.melralor.mooestroevora.schedule;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.schedule.model.ScheduleModel;

public class ScheduleActivity extends ActivityMelralor {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		Bundle b = getIntent().getExtras();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ScheduleListFragment scheduleListFragment = new ScheduleListFragment();
		scheduleListFragment.setArguments(b);
		// After recreation the fragment manager restores the earlier fragment, so a new one is
		// added only on first creation.
		if (savedInstanceState == null)
			ft.add(R.id.main_container, scheduleListFragment);
		ft.commit();
		// Runs the commit at once rather than later on the main thread.
		fm.executePendingTransactions();
	}
	
	@Override
	public void setKeyModule() {
		//Nothing
	}

	@Override
	public void removeModel() {
		ScheduleModel.getInstance().removeModel();
	}

}
