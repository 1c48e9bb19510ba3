/*
 * Detail screen for one support contact, taken as a SupportVO from the "SUPPORT" argument and
 * shown by name. The phone button opens the dialer with the contact's number; the mail button
 * swaps in SupportEmailFragment with the same SupportVO, on the back stack so Back returns here.
 */
package com.melralor.mooestroevora.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportVO;

public class SupportDetailFragment extends FragmentMelralor 
{
	private static final String SCREEN_NAME = "SUPPORT DETAIL";
	/**
	 * Static, so it holds the activity of the latest view created.
	 */
	public static SupportActivity activity;
	private SupportVO supportVO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.support_detail_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		activity = (SupportActivity)getActivity();
		activity.setTitle(getString(R.string.dash_support_detail));
		activity.setSubtitle(null);

		// The caller must put a SupportVO under "SUPPORT", as the list screen does.
		supportVO = (SupportVO) getArguments().get("SUPPORT");

		TextView title = (TextView)view.findViewById(R.id.supportName); 
		Button telephone = (Button)view.findViewById(R.id.telephone);
		Button mail = (Button)view.findViewById(R.id.mail);

		title.setText(supportVO.getName());



		telephone.setOnClickListener(loadTelePhone);

		mail.setOnClickListener(loadMail);

		return view;
	}


	/**
	 * Built with the fragment, but reads supportVO only on click, after onCreateView has set it.
	 */
	private View.OnClickListener loadTelePhone = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			// An empty number opens nothing.
			if(supportVO.getPhone().equals("") )
				return;

			// ACTION_DIAL only fills in the dialer and the user places the call, so no call
			// permission is needed.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"+supportVO.getPhone()));
			try
			{
				startActivity(callIntent);
			} 
			catch (ActivityNotFoundException e) 
			{
				// No app can handle the dial intent, so a short toast appears instead of a crash.
				Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
			}
		}

	};

	private View.OnClickListener loadMail = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragTrans = fragmentManager.beginTransaction();
			Bundle params = new Bundle();
			params.putSerializable("SUPPORT", supportVO);

			SupportEmailFragment support = new SupportEmailFragment();
			support.setArguments(params);
			fragTrans.replace(R.id.main_container, support);
			// Back pops this transaction and returns to the detail screen.
			fragTrans.addToBackStack("DETAIL");
			fragTrans.commit();
			fragmentManager.executePendingTransactions();
		}

	};

}
