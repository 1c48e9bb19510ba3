/*
 * Activity that puts SupportListFragment in main_container when created, passing the intent extras
 * on as the fragment's arguments, and clears support data through removeModel.
 */
package com.melralor.mooestroevora.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportModel;

/**
 * Hosts the support screens in main_container. It starts with the list and passes on the intent
 * extras, which carry "com.melralor.key".
 */
public class SupportActivity extends ActivityMelralor {
	
	/**
	 * Static, so it holds the most recently created instance, set in onCreate.
	 */
	public static Context context;
	
	/**
	 * Required override; it does nothing here.
	 */
	@Override
	public void setKeyModule() 
	{
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_activity);
	    context = this;
	    Bundle extras = getIntent().getExtras();
	 
	    FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTrans = fragmentManager.beginTransaction();
		SupportListFragment supportListFragment = new SupportListFragment();
		supportListFragment.setArguments(extras);
		fragTrans.add(R.id.main_container, supportListFragment);
		fragTrans.commit();

		// Runs the add at once, so the list fragment's view exists before onCreate returns.
		fragmentManager.executePendingTransactions();
	}
	
	@Override
	public void removeModel()
	{
		// Delegates to the SupportModel singleton.
		SupportModel.getInstance().removeModel();
	}
}
