/*
 * Hosts FinanceListFragment in main_container and passes it the launch intent's extras as
 * arguments. The activity also keeps itself in the static context field. The fragment is added
 * only on first creation; after a recreation the fragment manager restores the existing one.
 * removeModel clears the finance model, and setKeyModule does nothing.
 */
package com.melralor.mooestroevora.finance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.finance.model.FinanceModel;

/**
 * Activity Finance. <br/>
 *
 */
public class FinanceActivity extends ActivityMelralor {

	/**
	 * context
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		context = this;
		Bundle extras = getIntent().getExtras();

		FragmentManager mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		FinanceListFragment mFragment = new FinanceListFragment();
		// Intent extras are passed through so the fragment can read "com.melralor.key" from its
		// arguments.
		mFragment.setArguments(extras);
		if (savedInstanceState == null)
			mFragmentTransaction.add(R.id.main_container, mFragment);

		mFragmentTransaction.commit();
		// Runs the commit at once, so the fragment's view is built before onCreate returns.
		mFragmentManager.executePendingTransactions();
	}

	@Override
	public void setKeyModule() {

	}

	@Override
	public void removeModel() {
		FinanceModel.getInstance().removeModel();
	}
}
