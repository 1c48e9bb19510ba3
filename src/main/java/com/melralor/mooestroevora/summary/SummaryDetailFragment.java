/*
 * Shows one summary in full. It reads the SummaryVO that SummaryListFragment puts under the
 * "SUMMARY" argument, fills four text views from it and renders its description as HTML in a
 * WebView. It also sets the host activity's title, clears its subtitle and forwards pause and
 * resume to the WebView.
 */
package com.melralor.mooestroevora.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.summary.model.SummaryVO;

public class SummaryDetailFragment extends FragmentMelralor {


    private static final String SCREEN_NAME = "SUMMARY DETAIL";
    public static SummaryActivity activity;

    private SummaryVO summaryVO;
    WebView mSummaryDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.summary_list_detail_normal_p_style1,
                container, false);

        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        activity = (SummaryActivity) getActivity();
        activity.setTitle(getString(R.string.summary_title_detail));
        activity.setSubtitle(null);

        // The arguments must hold a SummaryVO under "SUMMARY", because the text views below read
        // from it without a null check.
        summaryVO = (SummaryVO) getArguments().get("SUMMARY");

        TextView titleSummary = (TextView) v.findViewById(R.id.summary_title);
        TextView typeSummary = (TextView) v.findViewById(R.id.summary_type);
        TextView dateTimeSummary = (TextView) v.findViewById(R.id.summary_datetime);
        TextView durationSummary = (TextView) v.findViewById(R.id.summary_duration);

        mSummaryDescription = (WebView) v.findViewById(R.id.summary_description);

        titleSummary.setText(summaryVO.getTitle());
        typeSummary.setText(summaryVO.getType());
        dateTimeSummary.setText(summaryVO.getDatetime());
        durationSummary.setText(summaryVO.getDuration());

        String descriptionText = summaryVO.getDescription();
        mSummaryDescription.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is loaded as text/html in utf-8, so markup in it is laid out rather than
        // shown as plain text.
        mSummaryDescription.loadDataWithBaseURL(null, descriptionText, "text/html", "utf-8", null);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing pause on lets the WebView suspend its own work while the screen is hidden, and
        // onResume below undoes it.
        mSummaryDescription.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSummaryDescription.onResume();
    }
}
