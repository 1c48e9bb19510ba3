/*
 * Binds a list of IncidentVO records to list rows, one row per incident showing its number,
 * status, date and description. Rows come from one layout and are reused through a ViewHolder kept
 * in each row's tag, and the count and items are read from the list reference the adapter holds.
 */
package com.melralor.mooestroevora.ubike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.IncidentVO;

import java.util.List;

public class IncidentAdapter extends ArrayAdapter<IncidentVO> {

    /**
     * The same list is passed to the superclass; getCount and getItem read this reference
     * directly.
     */
    private List<IncidentVO> incidentVOList;

    public IncidentAdapter(Context context, List<IncidentVO> incidentVOS) {
        super(context, R.layout.ubike_incident_list_cell_normal_p_style1, incidentVOS);
        this.incidentVOList = incidentVOS;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        IncidentVO incidentVO = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag
        getItemViewType(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {

            // A row is inflated only when no recycled view is offered; its four TextViews are
            // looked up once and cached in the tag, and recycled rows take the holder from the tag
            // instead of searching again.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            viewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.ubike_incident_list_cell_normal_p_style1, parent, false);

                viewHolder.incidentNumber = (TextView) convertView.findViewById(R.id.incidentNumber);
                viewHolder.incidentStatus = (TextView) convertView.findViewById(R.id.incidentStatus);
                viewHolder.incidentDate = (TextView) convertView.findViewById(R.id.incidentDate);
                viewHolder.incidentDescription = (TextView) convertView.findViewById(R.id.incidentDescription);

                // Cache the viewHolder object inside the fresh view

                convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // All four fields are set on every call, because a recycled row still shows the previous
        // incident's values.
        viewHolder.incidentNumber.setText(incidentVO.getId());
        viewHolder.incidentDate.setText(incidentVO.getIncidentDate());
        viewHolder.incidentStatus.setText(incidentVO.getIncidentStatus());
        viewHolder.incidentDescription.setText(incidentVO.getIncidentDescription());

        return convertView;
    }
    @Override
    public int getCount() {
        return incidentVOList.size();
    }

    @Override
    public IncidentVO getItem(int position) {
        return incidentVOList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so it changes when the list is reordered.
        return position;
    }

    private static class ViewHolder {

        TextView incidentNumber;
        TextView incidentStatus;
        TextView incidentDate;
        TextView incidentDescription;

    }
}
