/*
 * Fills the period list from DocumentYearModel under the key. It fetches the list with a
 * DocumentTask that sends the user values and the certificate id, unforced when the view is
 * created and forced on swipe refresh. The header shows the type and name of the passed document.
 * The list title comes from the stored year data through the static setListTitle, which writes to
 * the static listTitleDocument. The static fields are set in onCreateView and cleared in
 * onDestroyView, so setListTitle only works between those two calls.
 */
package com.melralor.mooestroevora.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentVO;
import com.melralor.mooestroevora.document.model.DocumentYearModel;
import com.melralor.mooestroevora.document.model.DocumentYearVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the periods of one certificate, stored under the certificate id passed as
 * "com.melralor.key". Picking a period opens the request form with both the document and the period.
 */
public class DocumentPeriodListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "DOCUMENT PERIOD LIST";
    public static DocumentActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static boolean isVisible;
    public static DocumentYearAdapter mAdapter;
    /**
     * Static and only overwritten when arguments exist, so an instance created without arguments
     * keeps the last key.
     */
    public static String key;
    static TextView listTitleDocument;
    private DocumentVO selectedDocumentVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.document_period_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (DocumentActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("com.melralor.key");
            // The document is required, since the header and every request read it. A missing
            // "DOCUMENTS" argument makes onCreateView fail.
            selectedDocumentVO = (DocumentVO) getArguments().get("DOCUMENTS");
        }

        activity.setTitle(getString(R.string.documents_period_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.document_year_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.document_year_empty);
        // The adapter starts on the model's list for this key as returned.
        List<DocumentYearVO> documentYearList = DocumentYearModel.getInstance().getDocumentYearList(key);
        mAdapter = new DocumentYearAdapter(getActivity(), documentYearList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, documentYearList.size());

        ListView list = (ListView) view.findViewById(R.id.document_year_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        
        TextView sectionTitlename = (TextView) view.findViewById(R.id.document_section_title_name);
        sectionTitlename.setText(selectedDocumentVO.getCertificateType());
        TextView sectionName = (TextView) view.findViewById(R.id.document_title_name);
        sectionName.setText(selectedDocumentVO.getCertificateName());        
        // Kept statically for setListTitle. It is not filled here but in onResume.
        listTitleDocument = (TextView) view.findViewById(R.id.document_period_title);

        isVisible = true;
        NotificationCore.markRead("new", null, null);
        executeTask(false);
        return view;
    }

    // Task call
    private void executeTask(boolean forceRefresh) {
        // Missing preference values default to "public", and the role comes from the "profile"
        // entry.
        HashMap<String, Object> inParams = new HashMap();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        inParams.put("userId", prefs.getString("userId", "public"));
        inParams.put("userNC", prefs.getString("userNC", "public"));
        inParams.put("roleId", prefs.getString("profile", "public"));
        // Coming from the document list, the key is this same certificate id, so the request and
        // the model lookups refer to one certificate.
        inParams.put("certificateId", selectedDocumentVO.getCertificateId());
        DocumentTask task = new DocumentTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(DocumentConstants.ACTION_GET_DOCUMENT_YEAR_LIST, DocumentConstants.DOCUMENTS_GET_DOCUMENTS_PERIOD_CLIENT, inParams);
    }
    
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();
        
        DocumentYearModel model = DocumentYearModel.getInstance();
        // The position indexes the model's list for the key, so it relies on the adapter showing
        // that list in the same order.
        DocumentYearVO period = model.getDocumentYearList(key).get(position);
        
        Bundle detailBundle = new Bundle();
        detailBundle.putSerializable("DOCUMENT_PERIOD", period);
        // The document is passed again with the period, so the request form can show both and
        // include the period when the flag is "true".
        detailBundle.putSerializable("DOCUMENTS", selectedDocumentVO);        
                     
        DocumentGenerationRequestFragment requestFrag = new DocumentGenerationRequestFragment();
        requestFrag.setArguments(detailBundle);
        fragTran.replace(R.id.main_container, requestFrag);
        // Back returns to this period list, and executePendingTransactions applies the replace at
        // once.
        fragTran.addToBackStack("DETAIL");
        fragTran.commit();
        fragMan.executePendingTransactions();                       
    }
    
    /**
     * A null map leaves the title unchanged, and a missing or null title entry shows "-". Any
     * other value is shown as its string form; for example, the Integer 5 becomes "5".
     * listTitleDocument must be set, so call this only between onCreateView and onDestroyView.
     */
    static void setListTitle(HashMap<String, Object> yearData) {
        if (yearData != null) {
            if (yearData.get(DocumentConstants.DOCUMENT_YEAR_LIST_TITLE) == null) {
                listTitleDocument.setText("-");
            } else {
                listTitleDocument.setText(yearData.get(DocumentConstants.DOCUMENT_YEAR_LIST_TITLE) + "");
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the rows, the title, the last update and the empty state on every resume, since
        // the model may change while the screen is paused.
        FragmentMelralor.updateLastUpdate(DocumentYearModel.getInstance().getLastUpdate(key), activity);
        // A copy, since the adapter may hold the model's own list, which clear() would empty.
        List<DocumentYearVO> documentYearList = new ArrayList<DocumentYearVO>(DocumentYearModel.getInstance().getDocumentYearList(key));
        mAdapter.clear();
        mAdapter.addAll(documentYearList);
        // The title is stored with the rows and was skipped by the task as well.
        setListTitle(DocumentYearModel.getInstance().getDocumentYearData(key));
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, 
               DocumentYearModel.getInstance().getDocumentYearList(key).size());
        DocumentPeriodListFragment.isVisible = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as not in the foreground until the next onResume.
        DocumentPeriodListFragment.isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        // With this cleared too, setListTitle must not run until the next onCreateView.
        listTitleDocument = null;
    }
}
