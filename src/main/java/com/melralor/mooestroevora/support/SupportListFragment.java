/*
 * List screen of support contacts for the key passed under "com.melralor.key". It shows what
 * SupportModel holds for that key at once, then starts a SupportTask to fetch the list, forced
 * when the user pulls to refresh. Its views, adapter, key and visibility flag are public static,
 * so every instance shares one set and other classes can reach them. Tapping a row opens
 * SupportDetailFragment with that SupportVO on the back stack.
 */
package com.melralor.mooestroevora.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportModel;
import com.melralor.mooestroevora.support.model.SupportVO;

import java.util.HashMap;
import java.util.List;

public class SupportListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener
{
	private static final String SCREEN_NAME = "SUPPORT LIST";
	public static SupportActivity activity;
	public static SupportAdapter mAdapter;
	List<SupportVO> mItems;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	public static boolean isVisible;
	public static TextView mEmptyList;
	public static ActionBar mActionBar;
	/**
	 * Static: if a later instance gets no arguments, the previous key stays.
	 */
	public static String key;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.support_list_view_normal_p_style1, container, false);
		activity = (SupportActivity) getActivity();
		Bundle extras = getArguments();
		if (extras != null) {
			key = extras.getString("com.melralor.key");
		}
		activity.setTitle(getString(R.string.dash_support));

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.support_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

		// Converts 24 dp to pixels for the spinner's end offset; at density 2.0 that gives 48 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, height);

		mEmptyList = (TextView) view.findViewById(R.id.support_list_empty);

		// Shows the stored list before any fetch completes.
		mItems = SupportModel.getInstance().getSupportList(key);
		mAdapter = new SupportAdapter(getActivity(), mItems);

		//show empty list message in case there are no items
		setVisibilityEmptyList(mItems.size());

		ListView list = (ListView) view.findViewById(R.id.support_list);
		list.setOnItemClickListener(this);
		list.setAdapter(mAdapter);

		isVisible = true;
		// Fetches without forcing; onRefresh passes true instead.
		executeTask(false);

		setHasOptionsMenu(false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate, so the base class already sees it during that call.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onRefresh() 
	{
		executeTask(true);
	}

	/**
	 * The same user ids the email screen sends; ids not stored in the package-named preferences
	 * are null.
	 */
	private HashMap<String, Object> getParameters()
	{
		HashMap<String, Object> parametros = new HashMap<String, Object>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parametros.put("roleId", prefs.getString("roleId", null));
		parametros.put("userId", prefs.getString("userId", null));
		parametros.put("userNC", prefs.getString("userNC", null));
		return parametros;
	}

	@SuppressWarnings("rawtypes")
	private void executeTask(boolean isPull)
	{
		SupportTask supportTask = new SupportTask(getActivity());
		// isPull is true only when called from onRefresh, the swipe gesture.
		supportTask.setForceRefresh(isPull);
		supportTask.setKey(key);
		supportTask.executeTask(SupportConstants.GET_SUPPORT, SupportConstants.SUPPORT_CLIENT, getParameters());
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Recomputes the header and empty text from the model, since the data may have changed
		// while paused.
		FragmentMelralor.updateLastUpdate(SupportModel.getInstance().getLastUpdate(key), activity);
		FragmentMelralor.setVisibilityEmptyList(mEmptyList, SupportModel.getInstance().getSupportList(key).size());

		isVisible = true;
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		isVisible = false;
	}

	public String getKey()
	{
		return key;
	}


	/**
	 * Shows the empty text, then hides it when size > 0: size 0 leaves it visible, size 3 hides
	 * it. It uses the static mEmptyList, so onCreateView must have run first.
	 */
	public static void setVisibilityEmptyList(int size)
	{
		mEmptyList.setVisibility(View.VISIBLE);
		if(size > 0)
		{
			mEmptyList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int pos, long id)
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragTrans = fragmentManager.beginTransaction();
		// Reads the row from the model's current list for the key rather than mItems, so pos
		// assumes both hold the same items in the same order.
		SupportVO row = SupportModel.getInstance().getSupportList(key).get(pos);

		Bundle params = new Bundle();
		params.putSerializable("SUPPORT", row);

		SupportDetailFragment support = new SupportDetailFragment();
		support.setArguments(params);
		fragTrans.replace(R.id.main_container, support);
		// Back returns to the list.
		fragTrans.addToBackStack("DETAIL");
		fragTrans.commit();
		fragmentManager.executePendingTransactions();
	}

}
