/*
 * Runs the three document requests through the inherited mashup call and routes each reply into
 * the document models and, when the matching fragment is on screen, into its list. executeTask
 * stores the action, then uses the model's per-key in-flight flag, the last update time and
 * forceRefresh to decide whether to call; it drives the swipe spinner or the progress dialog. The
 * three callbacks branch on that stored action to fill adapters, persist the model, clear the
 * in-flight flag and close the dialog. Call setKey, setForceRefresh and, for the certificate
 * request, setmProgressDialog before executeTask, because all of them are read there or in the
 * callbacks.
 */
package com.melralor.mooestroevora.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentModel;
import com.melralor.mooestroevora.document.model.DocumentVO;
import com.melralor.mooestroevora.document.model.DocumentYearModel;
import com.melralor.mooestroevora.document.model.DocumentYearVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTask extends MelralorTask {

    /**
     * Set by executeTask and read by every callback and helper to know which request a reply
     * belongs to.
     */
    private String action;
    private ProgressDialog mProgressDialog;
    /**
     * Builder recreated for each certificate result dialog.
     */
    AlertDialog.Builder alert;
    /**
     * Makes list requests skip the time check, and also decides whether list errors are shown.
     */
    private boolean forceRefresh;
    /**
     * Selects the per-key entry in the models, and is compared with the fragment's static key so
     * only the list showing this key is touched.
     */
    private String key;

    public DocumentTask(final Context _context) {
        super(_context);
    }

    /**
     * Returns true only when the certificate request was handed to callMashup; the list actions
     * return false even when a call was made.
     */
    @Override
    public boolean executeTask(final String _action, final String _operation, final HashMap<String, Object> _params) {

        this.action = _action;
        // List requests show errors only when forced; the certificate request sets this to true
        // further down.
        this.showError = this.forceRefresh;
        forceToResponse= true;

        switch (action) {
            case "getDocumentList":
                // A set flag means a request for this key is still in flight, so only the spinner
                // is shown and no second call is made.
                if (DocumentModel.getInstance().getLastRefresh(this.key)){
                    this.showSwipeRefresh(true);
                }else if (isTimeToRefresh(DocumentModel.getInstance().getLastUpdate(this.key)) || this.forceRefresh) {
                    if (callMashup(_operation, _params) != false) {
                        this.showSwipeRefresh(true);
                        // Marks this key as in flight; the flag is cleared in each callback, so
                        // without it repeated calls while waiting would each hit the server.
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);
                    }
                }
                break;
            case "getDocumentYearList":
                // The cached title is shown straight away, so the header has text before the reply
                // arrives.
                HashMap<String, Object> mapTitle = DocumentYearModel.getInstance().getDocumentYearData(key);
                if (mapTitle!= null) {
                    DocumentPeriodListFragment.setListTitle(mapTitle);
                }
                if (DocumentYearModel.getInstance().getLastRefresh(this.key)){
                    this.showSwipeRefresh(true);
                }else if (isTimeToRefresh(DocumentYearModel.getInstance().getLastUpdate(this.key)) || this.forceRefresh) {
                    if (callMashup(_operation, _params) != false) {
                        this.showSwipeRefresh(true);
                        this.updateIsRefresh(true);
                    }else{
                        this.showSwipeRefresh(false);
                    }
                }
                break;
            case "sendCertificateRequest":
                this.showError = true;
                if (callMashup(_operation, _params) != false) {
                    // Shown only after callMashup accepted the request; every callback path for
                    // this action dismisses it.
                    mProgressDialog.show();
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {

        super.mashupFinishedWithResponse(response);

        // The spinner stops before parsing, so it stops whatever the reply contains.
        this.showSwipeRefresh(false);

        String ok = this.getContext().getString(R.string.ok);

       // this.response is read here, not the parameter. With no response, none of the branches
       // run; the dialog or the in-flight flag is then released below, as on an error.
       if (this.response!=null) {

           switch (action) {
               case "getDocumentList":
                   try {
                       JSONArray data = null;
                       // getJSONObject throws when the wrapper is missing, which jumps to the
                       // catch and then to the flag reset below.
                       JSONObject jo = this.response.getJSONObject("certificatelistResponse");
                       if (jo != null) {
                           switch (jo.getString("status")) {
                               case "OK":

                                   // Without certificateslist, data stays null and an empty list
                                   // results, which clears the visible adapter.
                                   if (jo.has("certificateslist")){
                                       data = jo.getJSONArray("certificateslist");
                                   }

                                   List<DocumentVO> list = getListDocument(data);
                                   // The adapter changes only for the visible fragment with the
                                   // same key; the model below is updated in any case, so data for
                                   // another key is still cached.
                                   if (DocumentListFragment.key.equals(this.key) && DocumentListFragment.isVisible) {
                                       DocumentListFragment.mAdapter.clear();
                                       for (DocumentVO item : list) {
                                           DocumentListFragment.mAdapter.add(item);
                                       }
                                       DocumentListFragment.mAdapter.notifyDataSetChanged();
                                   }

                                   DocumentModel.getInstance().setDocumentList(this.key, list);
                                   DocumentModel.getInstance().persistData();

                                   break;
                               case "NOK":
                                   // NOK shows the server's message, falling back to defaultError
                                   // when it has none.
                                   this.showToast(JsonParser.getString(jo, "message", this.getContext().getString(R.string.defaultError)));
                                   break;
                               default:
                                   this.showToast(this.getContext().getString(R.string.defaultError));
                                   break;
                           }
                       }
                   }catch (JSONException e) {
                       e.printStackTrace();
                   }
                   // Runs after every outcome, including a JSON exception, so the in-flight flag
                   // never stays set and the next executeTask can call again.
                   DocumentModel.getInstance().setLastRefresh(this.key, false);
                   DocumentModel.getInstance().persistData();
                   // Shows the model's last update time for this key on the visible fragment.
                   this.updateLastUpdate();
                   break;
                 case "getDocumentYearList":
                     try {
                         JSONArray data = null;
                         JSONObject jo = this.response.getJSONObject("certificatePeriodResponse");
                         if (jo != null) {
                             switch (jo.getString("status")) {
                                 case "OK":

                                     HashMap<String, Object> mapTitle = new HashMap<>();

                                     if (jo.has("data")) {
                                         JSONObject dataObject = jo.getJSONObject("data");
                                         // The title defaults to an empty string when namePeriod
                                         // is absent, while a missing periods array throws and
                                         // skips the list update.
                                         mapTitle.put(DocumentConstants.DOCUMENT_YEAR_LIST_TITLE, JsonParser.getString(dataObject, "namePeriod", ""));
                                         data = dataObject.getJSONArray("periods");
                                     }

                                     List<DocumentYearVO> list = getListDocumentYear(data);
                                     if (DocumentPeriodListFragment.key.equals(this.key) && DocumentPeriodListFragment.isVisible) {
                                         DocumentPeriodListFragment.mAdapter.clear();
                                         for (DocumentYearVO item : list) {
                                             DocumentPeriodListFragment.mAdapter.add(item);
                                         }
                                         DocumentPeriodListFragment.mAdapter.notifyDataSetChanged();
                                         // The title is set only after the adapter has been
                                         // filled, and only for the matching visible key.
                                         DocumentPeriodListFragment.setListTitle(mapTitle);
                                     }

                                     // List and title are cached together; executeTask reads this
                                     // title back before the next call.
                                     DocumentYearModel.getInstance().setDocumentYearList(this.key, list, mapTitle);
                                     DocumentYearModel.getInstance().persistData();

                                     break;
                                 case "NOK":
                                     this.showToast(JsonParser.getString(jo, "message", this.getContext().getString(R.string.defaultError)));
                                     break;
                                 default:
                                     this.showToast(this.getContext().getString(R.string.defaultError));
                                     break;
                             }
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     DocumentYearModel.getInstance().setLastRefresh(this.key, false);
                     DocumentYearModel.getInstance().persistData();
                     this.updateLastUpdate();
                     break;
                 case "sendCertificateRequest":
                     // Dismissed before parsing, so the dialog closes even when the JSON is
                     // malformed.
                     this.mProgressDialog.dismiss();
                     try {
                         JSONObject jo = this.response.getJSONObject("certificateGenerationResponse");
                         if (jo != null) {
                             String status = jo.getString("status");
                             // A missing message throws, so no dialog is shown and only the stack
                             // trace is printed.
                             String message = jo.getString("message");
                             switch (status) {
                                 case "OK":
                                     // OK and NOK look the same to the user: the server's message
                                     // in a dialog with a single button.
                                     alert = new AlertDialog.Builder(getContext());
                                     alert.setMessage(message);
                                     alert.setPositiveButton(ok, null);
                                     alert.show();
                                     break;
                                 case "NOK":
                                     alert = new AlertDialog.Builder(getContext());
                                     alert.setMessage(message);
                                     alert.setPositiveButton(ok, null);
                                     alert.show();
                                     break;
                                 default:
                                     this.showToast(this.getContext().getString(R.string.defaultError));
                                     break;
                             }
                         }
                     }catch (JSONException e) {
                         e.printStackTrace();
                     }
                     break;
               default:
                   break;
           }

       } else if ("sendCertificateRequest".equals(this.action)) {
           this.mProgressDialog.dismiss();
       } else {
           // Clears the in-flight flag only in the model that belongs to the current action, then
           // saves both models.
           this.updateIsRefresh(false);
           DocumentModel.getInstance().persistData();
           DocumentYearModel.getInstance().persistData();
       }

    }

    @Override
    public void mashupFinishedWithError(Object data) throws MelralorException {

        super.mashupFinishedWithError(data);

        if ("getDocumentList"==this.action) {
            this.showSwipeRefresh(false);
            DocumentModel.getInstance().setLastRefresh(this.key,false);
            DocumentModel.getInstance().persistData();
        }else if ("getDocumentYearList"==this.action) {
            this.showSwipeRefresh(false);
            DocumentYearModel.getInstance().setLastRefresh(this.key,false);
            DocumentYearModel.getInstance().persistData();
        }else{
            this.mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object data) throws MelralorException {

        super.mashupNetworkError(data);

        if ("getDocumentList"==this.action) {
            this.showSwipeRefresh(false);
            DocumentModel.getInstance().setLastRefresh(this.key,false);
            DocumentModel.getInstance().persistData();
        }else if ("getDocumentYearList"==this.action) {
            this.showSwipeRefresh(false);
            DocumentYearModel.getInstance().setLastRefresh(this.key,false);
            DocumentYearModel.getInstance().persistData();
        }else{
            this.mProgressDialog.dismiss();
        }

    }

    /* UTILITIES */

    private ArrayList<DocumentVO> getListDocument(JSONArray data){

        JSONObject jo;
        // Builds a flat list of header rows and certificate rows: an element whose cellId is
        // "type" becomes a header at level TOTAL_GROUPED - 2, any other element becomes a
        // certificate at TOTAL_GROUPED - 1. For example [type, cert, cert] gives one header
        // followed by two rows one level deeper.
        ArrayList<DocumentVO> certificateList = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // Reset on each pass, so an element that fails to parse does not reuse the object
                // read before it.
                jo = null;
                try {
                    jo = data.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (JsonParser.getString(jo, "cellId", "").equals("type")) {
                    DocumentVO document = new DocumentVO();
                    document.setCellId(JsonParser.getString(jo, "cellId", ""));
                    document.setName(JsonParser.getString(jo, "name", ""));
                    document.setLevel(DocumentConstants.TOTAL_GROUPED - 2);
                    certificateList.add(document);
                } else {
                    DocumentVO document = new DocumentVO();
                    document.setCellId(JsonParser.getString(jo, "cellId", ""));
                    document.setCertificateId(JsonParser.getString(jo, "certificateId", ""));
                    document.setCertificateName(JsonParser.getString(jo, "certificateName", ""));
                    document.setCertificateType(JsonParser.getString(jo, "certificateType", ""));
                    document.setFlagPeriod(JsonParser.getString(jo, "flagPeriod", ""));
                    document.setLevel(DocumentConstants.TOTAL_GROUPED - 1);
                    certificateList.add(document);
                }
            }
        }

        // Updates the empty-list view from the count before the caller refills the adapter.
        updateVisibilityList(certificateList.size());
        return certificateList;

    }

    private ArrayList<DocumentYearVO> getListDocumentYear(JSONArray data){

        JSONObject jo;
        // Turns each array element into one DocumentYearVO that holds only the periods string.
        ArrayList<DocumentYearVO> certificateYearList = new ArrayList<>();

        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                jo = null;
                try {
                    jo = data.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DocumentYearVO period = new DocumentYearVO();
                period.setPeriod(JsonParser.getString(jo, "periods", ""));
                certificateYearList.add(period);
            }
        }

        // Same empty-view update as for the certificate list, using the period count.
        updateVisibilityList(certificateYearList.size());
        return certificateYearList;

    }

    private void updateLastUpdate(){
        // Acts only for the two list actions, and only when the fragment shows this key.
        if ("getDocumentList"==this.action){
            if (DocumentListFragment.key.equals(this.key) && DocumentListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(DocumentModel.getInstance().getLastUpdate(this.key),DocumentListFragment.activity);
            }
        } else if ("getDocumentYearList"==this.action){
            if (DocumentPeriodListFragment.key.equals(this.key) && DocumentPeriodListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(DocumentYearModel.getInstance().getLastUpdate(this.key),DocumentPeriodListFragment.activity);
            }
        }
    }

    private void updateVisibilityList(int size){
        if ("getDocumentList"==this.action){

            // Passes the item count to the shared helper; a hidden fragment or another key leaves
            // the view untouched.
            if (DocumentListFragment.key.equals(this.key) && DocumentListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(DocumentListFragment.mEmptyList,size);
            }

        } else if ("getDocumentYearList"==this.action){

            if (DocumentPeriodListFragment.key.equals(this.key) && DocumentPeriodListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(DocumentPeriodListFragment.mEmptyList,size);
            }

        }
    }

    private void showSwipeRefresh(boolean show){
        if ("getDocumentList"==this.action) {

            if (DocumentListFragment.key.equals(this.key) && DocumentListFragment.isVisible) {
                // The layout may not exist yet even while the fragment is marked visible.
                if (DocumentListFragment.mSwipeRefreshLayout != null) {
                    DocumentListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }

        }else if ("getDocumentYearList"==this.action) {

            if (DocumentPeriodListFragment.key.equals(this.key) && DocumentPeriodListFragment.isVisible) {
                if (DocumentPeriodListFragment.mSwipeRefreshLayout != null) {
                    DocumentPeriodListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }

        }
    }

    private void updateIsRefresh(boolean refresh){
        // The in-flight flag lives per key in the model of the current action; other actions do
        // nothing here.
        if ("getDocumentList"==this.action) {
            DocumentModel.getInstance().setLastRefresh(this.key,refresh);
        }else if ("getDocumentYearList"==this.action) {
            DocumentYearModel.getInstance().setLastRefresh(this.key,refresh);
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        // Read in executeTask, so set it before calling it.
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        // Read in executeTask and every callback, so set it before executeTask.
        this.key = key;
    }

    public ProgressDialog getmProgressDialog() {
        return mProgressDialog;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        // Shown by executeTask and dismissed by the callbacks for the certificate request, so set
        // it first.
        this.mProgressDialog = mProgressDialog;
    }

}
