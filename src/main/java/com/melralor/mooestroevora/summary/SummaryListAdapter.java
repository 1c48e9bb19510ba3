/*
 * Binds SummaryVO items to list rows, each showing title, type, date-time and duration.
 * ArrayAdapter holds the list given to the constructor, and getView fills one row for the item at
 * a position.
 */
package com.melralor.mooestroevora.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.summary.model.SummaryVO;

import java.util.List;

public class SummaryListAdapter extends ArrayAdapter<SummaryVO> {

    public SummaryListAdapter(Context context, List<SummaryVO> mSummaryList){
        super(context, R.layout.summary_list_cell_item_normal_p_style1, mSummaryList);
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a row only when the list has no recycled view to reuse; a reused row keeps its
        // layout and gets new text below.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(
                    R.layout.summary_list_cell_item_normal_p_style1, parent, false);
        }

        // The views are looked up again on every call, since no holder is cached on the row.
        TextView summaryTitle = (TextView) convertView.findViewById(R.id.summary_Title);
        TextView summaryType = (TextView) convertView.findViewById(R.id.summary_type);
        TextView summaryDateTime = (TextView) convertView.findViewById(R.id.summary_dateTime);
        TextView summaryDuration = (TextView) convertView.findViewById(R.id.summary_duration);

        SummaryVO summaryVO = getItem(position);

        summaryTitle.setText(summaryVO.getTitle());
        summaryType.setText(summaryVO.getType());
        summaryDateTime.setText(summaryVO.getDatetime());
        summaryDuration.setText(summaryVO.getDuration());

        return convertView;
    }

    /**
     * Only passes the call to ArrayAdapter, which returns the item at that position of the held
     * list.
     */
    @Override
    public SummaryVO getItem(int position) {
        return super.getItem(position);
    }
}
