/*
 * Turns AssignmentVO items into rows of the style1 list-cell layout, showing the name and the
 * start and end date and time display strings. getView reuses recycled rows through a ViewHolder
 * kept in each row's tag, so the view lookups happen only when a row is first inflated.
 */
package com.melralor.mooestroevora.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.assignment.model.AssignmentVO;

import java.util.List;

/***********************************************************************************************************************
 * Adapter for the assignment list.
 **********************************************************************************************************************/
public class AssignmentAdapter extends ArrayAdapter<AssignmentVO> {
    public AssignmentAdapter(Context context, List<AssignmentVO> assignments) {
        // The layout id given to the superclass is the same one getView inflates; since getView is
        // overridden, list rows are built there rather than by the base class.
        super(context, R.layout.assignment_list_cell_item_normal_p_style1, assignments);
    }

    /**
     * View
     **********************************************************************************************************************/
    private static class ViewHolder {
        /**
         * The five TextViews of one inflated row, kept so a recycled row can be filled without
         * searching its view tree again.
         */
        TextView title;
        TextView dateStart;
        TextView timeStart;
        TextView dateEnd;
        TextView timeEnd;
    }

    /**
     * Method that overrides ArrayAdapter.
     **********************************************************************************************************************/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the ListView adds the returned row to itself.
            convertView = inflater.inflate(R.layout.assignment_list_cell_item_normal_p_style1, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.ann_title_list_text_view);
            viewHolder.dateStart = (TextView) convertView.findViewById(R.id.task_date_start);
            viewHolder.timeStart = (TextView) convertView.findViewById(R.id.task_time_start);
            viewHolder.dateEnd = (TextView) convertView.findViewById(R.id.task_date_end);
            viewHolder.timeEnd = (TextView) convertView.findViewById(R.id.task_time_end);
            convertView.setTag(viewHolder);
        } else {
            // Every row this adapter inflates is tagged with its holder above, so a recycled view
            // carries one here.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AssignmentVO task = getItem(position);

        // All five fields are set on every call, so a reused row shows none of the previous item's
        // text.
        viewHolder.title.setText(task.getAssignmentName());
        viewHolder.dateStart.setText(task.getStartDateDisplay());
        viewHolder.timeStart.setText(task.getStartTimeDisplay());
        viewHolder.dateEnd.setText(task.getEndDateDisplay());
        viewHolder.timeEnd.setText(task.getEndTimeDisplay());
        return convertView;
    }
}
