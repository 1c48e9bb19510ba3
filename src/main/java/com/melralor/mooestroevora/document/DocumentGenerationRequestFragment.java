/*
 * Shows one certificate chosen on an earlier screen, with its period when the certificate's flag
 * period is "true", and asks for an e-mail address to send a generation request to. The send
 * button and onOptionsItemSelected run the same steps. Each rejects blank text, then checks the
 * address with Patterns.EMAIL_ADDRESS, and shows an alert on either failure. Otherwise it builds a
 * parameter map and starts a DocumentTask with the send-request action and the generation client.
 * The alert builder and progress dialog are built once in onCreateView and reused by every
 * attempt.
 */
package com.melralor.mooestroevora.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentVO;
import com.melralor.mooestroevora.document.model.DocumentYearVO;

import java.util.HashMap;

public class DocumentGenerationRequestFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "DOCUMENT GENERATE REQUEST";
    /**
     * Static and reassigned by every onCreateView, so it points to the activity of the most
     * recently created instance.
     */
    public static DocumentActivity activity;
    private ProgressDialog mProgressDialog;
    private DocumentVO selectedDocumentVO;
    private DocumentYearVO selectedDocumentYearVO;
    private EditText emailEditTxt;
    AlertDialog.Builder alert;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.documnet_generate_request_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (DocumentActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Both list screens put the document under "DOCUMENTS", but only the period screen
            // adds "DOCUMENT_PERIOD". Coming from the document list, the period therefore stays
            // null.
            selectedDocumentVO = (DocumentVO) args.get("DOCUMENTS");
            selectedDocumentYearVO = (DocumentYearVO) args.get("DOCUMENT_PERIOD");
        }

        activity.setTitle(getString(R.string.documents_period_detail_title));

        TextView sectionTitlename = (TextView) view.findViewById(R.id.document_section_title_name);
        sectionTitlename.setText(selectedDocumentVO.getCertificateType());
        TextView sectionName = (TextView) view.findViewById(R.id.document_title_name);
        sectionName.setText(selectedDocumentVO.getCertificateName());
        TextView periodTxt = (TextView) view.findViewById(R.id.document_period_title);
        // The period is read only when the flag is "true". The document list opens this screen
        // directly only when it is not, so a null period is never read on that path.
        if (selectedDocumentVO.getFlagPeriod().equals("true")) {
            periodTxt.setText(selectedDocumentYearVO.getPeriod());
        } else {
            periodTxt.setVisibility(View.GONE);
        }
        Button sendBtn = (Button) view.findViewById(R.id.document_send_btn);
        sendBtn.setOnClickListener(loadSend);

        emailEditTxt = (EditText) view.findViewById(R.id.email_edittxt);
        String loadingMessage = getString(R.string.loading);
        String okButton = getString(R.string.ok);

        // One builder serves both error messages, and each path sets its message before show. The
        // OK button has no listener, so it only closes the dialog.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(okButton, null);

        // Made once, indeterminate and not cancelable, and handed to each task that is started.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        setHasOptionsMenu(false);

        return view;
    }

    private View.OnClickListener loadSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both checks together reject empty and whitespace-only text. For example, "   " has
            // length 3 but trims to "", so it falls through to the empty message.
            if (emailEditTxt.getText().length() > 0 && !emailEditTxt.getText().toString().trim().equals("")) {
                if (isEmailValid(emailEditTxt.getText().toString())) {
                    DocumentTask task = new DocumentTask(getActivity());
                    task.setmProgressDialog(mProgressDialog);

                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                    HashMap<String, Object> inParams = new HashMap<>();
                    // The user id comes from the app's private preferences, named after the
                    // package. With no stored value, null is sent.
                    inParams.put("userId", prefs.getString("userId", null));
                    inParams.put("certificateId", selectedDocumentVO.getCertificateId());
                    // The "period" entry is added only for period-based certificates, matching
                    // what onCreateView displayed.
                    if (selectedDocumentVO.getFlagPeriod().equals("true")) {
                        inParams.put("period", selectedDocumentYearVO.getPeriod());
                    }
                    inParams.put("email", emailEditTxt.getText());
                    inParams.put("lang", "lang");
                    task.executeTask(DocumentConstants.ACTION_SEND_CERTIFICATE_GEN_REQ, DocumentConstants.DOCUMENT_GENERATION_CLIENT, inParams);
                    return;
                } else {
                    alert.setMessage("Por favor insira um endereço de e-mail válido");
                    alert.show();
                    return;
                }
            }
            alert.setMessage("E-mail está vazia");
            alert.show();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_document, menu);
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Repeats the send button's checks and request. Each branch breaks out, so the method
        // always returns super's result.
        switch (item.getItemId()) {
            case R.id.menu_document_request:
                if (emailEditTxt.getText().length() > 0 && !emailEditTxt.getText().toString().trim().equals("")) {
                    if (isEmailValid(emailEditTxt.getText().toString())) {
                        DocumentTask task = new DocumentTask(getActivity());
                        task.setmProgressDialog(mProgressDialog);

                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                        HashMap<String, Object> inParams = new HashMap<>();
                        inParams.put("userId", prefs.getString("userId", null));
                        inParams.put("certificateId", selectedDocumentVO.getCertificateId());
                        if (selectedDocumentVO.getFlagPeriod().equals("true")) {
                            inParams.put("period", selectedDocumentYearVO.getPeriod());
                        }
                        inParams.put("email", emailEditTxt.getText());
                        inParams.put("lang", "lang");
                        task.executeTask(DocumentConstants.ACTION_SEND_CERTIFICATE_GEN_REQ, DocumentConstants.DOCUMENT_GENERATION_CLIENT, inParams);
                        break;
                    }
                    alert.setMessage("Por favor insira um endereço de e-mail válido");
                    alert.show();
                    break;
                }
                alert.setMessage("E-mail está vazia");
                alert.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
