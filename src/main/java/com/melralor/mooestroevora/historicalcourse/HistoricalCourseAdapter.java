package com.melralor.mooestroevora.historicalcourse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseVO;

import java.util.List;

/**
 * Adapter for a grouped list: each item's level chooses its layout, levels 0 and 1 being group
 * rows and level 2 a course row.
 */
public class HistoricalCourseAdapter extends ArrayAdapter<HistoricalCourseVO> {

    private static class ViewHolder {
        TextView courseName;
        TextView courseCode;
        TextView grade;
        TextView credits;
        TextView date;
        TextView subjectCode;
        TextView year;
        TextView carrerDescription;
    }

    /**
     * Adapter constructor
     * @param context
     * @param histories
     */
    public HistoricalCourseAdapter(Context context, List<HistoricalCourseVO> histories) {
        // The layout passed here is not used, because getView inflates its own layout for each
        // level.
        super(context, R.layout.historical_list_cell_item_normal_p_style1, histories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        int type = getItemViewType(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        // ListView recycles a view only for rows of the same view type, so the holder in the tag
        // always matches the layout of this level.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // If there's no view to re-use, inflate a brand new view for row
            viewHolder = new ViewHolder();
            // Group rows at levels 0 and 1 are inflated but hidden with GONE, so only course rows
            // are visible.
            if (type == 0 ) {
                convertView = inflater.inflate(R.layout.historical_list_cell_career_normal_p_style1, parent, false);
                // Clearing the listeners keeps group rows from reacting to clicks or long presses.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                convertView.setVisibility(View.GONE);
                viewHolder.carrerDescription = (TextView) convertView.findViewById(R.id.historical_list_cell_career_textview);
                viewHolder.carrerDescription.setVisibility(View.GONE);
            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.historical_list_cell_career_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                convertView.setVisibility(View.GONE);
                viewHolder.carrerDescription = (TextView) convertView.findViewById(R.id.historical_list_cell_career_textview);
                viewHolder.carrerDescription.setVisibility(View.GONE);
            } else if (type == 2) {
                convertView = inflater.inflate(R.layout.historical_list_cell_item_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                viewHolder.courseName = (TextView) convertView.findViewById(R.id.historical_coursename);
                viewHolder.courseCode = (TextView) convertView.findViewById(R.id.historical_coursecode);
                viewHolder.grade = (TextView) convertView.findViewById(R.id.historical_grade);
                viewHolder.credits = (TextView) convertView.findViewById(R.id.historical_credits);
                viewHolder.date = (TextView) convertView.findViewById(R.id.historical_validation_date);
                viewHolder.subjectCode = (TextView) convertView.findViewById(R.id.historical_subjectCode);
                viewHolder.year = (TextView) convertView.findViewById(R.id.historical_school_year);
            }
            // A level outside 0 to 2 leaves convertView null here and this call throws
            // NullPointerException.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        HistoricalCourseVO history = getItem(position);
        // Group rows show no text, so nothing is bound for levels 0 and 1.
        if (type == 0) {
        } else if (type == 1) {
        } else if (type == 2) {
            viewHolder.courseName.setText(history.getCourseName());
            viewHolder.courseCode.setText(history.getCourseCode());
            viewHolder.grade.setText(history.getFinalGrade());
            viewHolder.subjectCode.setText(history.getSubjectCode());
            viewHolder.credits.setText(history.getCredits());
            viewHolder.date.setText(history.getDate());
            viewHolder.year.setText(history.getYear());
        }
        // Return the completed view to render on screen
        return convertView;
    }

    /**
     * The view type of a row is the grouping level of its item
     * @param position
     * @return the level of the item
     */
    @Override
    public int getItemViewType(int position) {
        HistoricalCourseVO historyVO = getItem(position);
        // ListView requires the returned type to lie between 0 and getViewTypeCount() - 1, so
        // levels must be 0, 1 or 2.
        return historyVO.getLevel();
    }

    /**
     * Number of grouping levels
     * @return the total view types
     */
    @Override
    public int getViewTypeCount() {
        // Three types match the three levels 0, 1 and 2 handled in getView.
        return HistoricalCourseConstants.TOTAL_GROUPED;
    }

    /**
     * Get item
     * @param position
     * @return the item at the position
     */
    @Override
    public HistoricalCourseVO getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Return the item id
     * @param position
     * @return the position as id
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted or removed.
        return position;
    }
}
