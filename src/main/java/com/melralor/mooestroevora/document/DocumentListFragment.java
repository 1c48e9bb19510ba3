/*
 * Shows the documents that DocumentModel holds under the key from the launch extras. It starts a
 * DocumentTask to fetch them for the same key, unforced when the view is created and forced on
 * swipe refresh. The activity, adapter, views, key and visibility flag live in static fields that
 * are set in onCreateView, cleared in onDestroyView and reachable without an instance. A tapped
 * document opens its period list when its flag period is "true", and otherwise the request form.
 * Either way, its certificate id becomes the next screen's key.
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
import com.melralor.mooestroevora.document.model.DocumentModel;
import com.melralor.mooestroevora.document.model.DocumentVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "DOCUMENT LIST";
    public static DocumentActivity activity;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static boolean isVisible;
    public static DocumentAdapter mAdapter;
    /**
     * Static and only overwritten when arguments exist, so an instance created without arguments
     * keeps the previous key.
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.document_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (DocumentActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("com.melralor.key");
        }
        
        activity.setTitle(getString(R.string.documents_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.document_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.document_empty);
        // The adapter starts on the model's list for this key as returned, and the empty text
        // follows that list's size.
        List<DocumentVO> documentList = DocumentModel.getInstance().getDocumentList(key);
        mAdapter = new DocumentAdapter(getActivity(), documentList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, documentList.size());
        
        ListView list = (ListView) view.findViewById(R.id.document_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        
        isVisible = true;
        NotificationCore.markRead("new", null, null);
        // Every view creation triggers an unforced fetch; onRefresh is the only caller that forces
        // one.
        executeTask(false);
        return view;
    }

    // Task call
    private void executeTask(boolean forceRefresh) {
        // Missing preference values default to "public", and the role is read from the "profile"
        // entry.
        HashMap<String, Object> inParams = new HashMap();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        inParams.put("userId", prefs.getString("userId", "public"));
        inParams.put("userNC", prefs.getString("userNC", "public"));
        inParams.put("roleId", prefs.getString("profile", "public"));
        DocumentTask task = new DocumentTask(getActivity());
        task.setForceRefresh(forceRefresh);
        // The task gets the same key this screen reads from DocumentModel.
        task.setKey(key);
        task.executeTask(DocumentConstants.ACTION_GET_DOCUMENT_LIST, DocumentConstants.DOCUMENTS_GET_DOCUMENTS_CLIENT, inParams);
    }
    
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();
        
        DocumentModel model = DocumentModel.getInstance();
        // The position indexes the model's list, not the adapter. This relies on the adapter
        // showing that list in the same order, header rows included.
        DocumentVO document = model.getDocumentList(key).get(position);
        
        Bundle detailBundle = new Bundle();
        detailBundle.putSerializable("DOCUMENTS", document);
        // The certificate id becomes the key the period screen uses for its model lookups.
        detailBundle.putString("com.melralor.key", document.getCertificateId());
        if (document.getFlagPeriod().equals("true")) {                     
            DocumentPeriodListFragment periodListFrag = new DocumentPeriodListFragment();
            periodListFrag.setArguments(detailBundle);
            fragTran.replace(R.id.main_container, periodListFrag);
            // Added to the back stack so Back returns to this list. executePendingTransactions
            // then applies the replace at once.
            fragTran.addToBackStack("DETAIL");
            fragTran.commit();
            fragMan.executePendingTransactions();
        } else {
            DocumentGenerationRequestFragment requestFrag = new DocumentGenerationRequestFragment();
            requestFrag.setArguments(detailBundle);            
            fragTran.replace(R.id.main_container, requestFrag);
            fragTran.addToBackStack("DETAIL1");
            fragTran.commit();
            fragMan.executePendingTransactions();
        }                
    }
    
    @Override
    public void onResume() {
        super.onResume();
        FragmentMelralor.updateLastUpdate(DocumentModel.getInstance().getLastUpdate(key), activity);
        // A task that ended while paused updated only the model, so the rows are refilled from it;
        // a copy, since the adapter may hold the model's own list, which clear() would empty.
        List<DocumentVO> documentList = new ArrayList<DocumentVO>(DocumentModel.getInstance().getDocumentList(key));
        mAdapter.clear();
        mAdapter.addAll(documentList);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, 
               DocumentModel.getInstance().getDocumentList(key).size());
        DocumentListFragment.isVisible = true;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // isVisible tracks whether this screen is in the foreground: set true in onCreateView and
        // onResume, false here.
        DocumentListFragment.isVisible = false;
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
    }
}
