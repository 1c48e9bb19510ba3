/*
 * Form for writing a message to one support contact, taken as a SupportVO from the "SUPPORT"
 * argument. Pressing send checks the text: blank or 250 or more characters after trimming shows an
 * alert; otherwise the keyboard is hidden and a SupportTask sends the message with the user's ids
 * from shared preferences and the contact's category id. The progress dialog and alert builder are
 * made once per view and reused for every send.
 */
package com.melralor.mooestroevora.support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportVO;

import java.util.HashMap;

public class SupportEmailFragment extends FragmentMelralor 
{
	private static final String SCREEN_NAME = "SUPPORT DETAIL";
	public static SupportActivity activity;
	private SupportVO supportVO;
	private ProgressDialog mProgressDialog;
	/**
	 * One builder serves both alert messages; its OK button has no listener, so it just closes the
	 * dialog.
	 */
	AlertDialog.Builder alert;
	EditText mEmailText;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.support_detail_send_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;
		activity = (SupportActivity) getActivity();
		activity.setTitle(getString(R.string.dash_support_detail1));
		activity.setSubtitle(null);

		String mMessage = getString(R.string.loading_support);
		String mOK = getString(R.string.ok);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(mMessage);
		mProgressDialog.setIndeterminate(true);
		// Not cancelable, so Back cannot dismiss it; it is handed to SupportTask rather than shown
		// here.
		mProgressDialog.setCancelable(false);
		alert = new AlertDialog.Builder(getActivity());
		alert.setPositiveButton(mOK, null);

		supportVO = (SupportVO) getArguments().get("SUPPORT");

		TextView title = (TextView) view.findViewById(R.id.supportName);
		mEmailText = (EditText) view.findViewById(R.id.email);
		Button mail = (Button) view.findViewById(R.id.send);

		title.setText(supportVO.getName());

		mail.setOnClickListener(loadMail);

		return view;
	}

	private View.OnClickListener loadMail = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			sendEmail(mEmailText.getText().toString());
		}
	};
	
	
	private HashMap<String, Object> getParameters()
	{
		HashMap<String, Object> parametros = new HashMap<String, Object>();
		// Preferences file named after the package; an id not stored there is sent as null.
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		parametros.put("roleId", prefs.getString("roleId", null));
		parametros.put("userId", prefs.getString("userId", null));
		parametros.put("userNC", prefs.getString("userNC", null));
		
		parametros.put("categoryId", supportVO.getCategoryId());
		// Read again from the field untrimmed, so leading and trailing spaces are sent as typed.
		parametros.put("text", mEmailText.getText().toString());
		
		return parametros;
	}	

	private void sendEmail(String email) 
	{
		// Both checks mean the text is blank after trimming.
		if (email.trim().length() <= 0 && email.trim().equals(""))
		{
			alert.setMessage("Por favor, insira uma mensagem");
			alert.show();
		} 
		else if (email.trim().length() < 250)
		{
			// Reached with 1 to 249 characters after trimming: 249 is sent, while 250 falls to the
			// alert below.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard over this view before the task starts.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			SupportTask supportTask = new SupportTask(getActivity());
			supportTask.setmProgressDialog(mProgressDialog);
			supportTask.executeTask(SupportConstants.GET_SEND, SupportConstants.SUPPORT_SEND_EMAIL, getParameters());
		} 
		else
		{
			alert.setMessage("Mensagem não pode exceder mais de 250 caracteres");
			alert.show();
		}
	}
}
