package com.melralor.mooestroevora.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.List;

/**
 * Shows two row kinds, chosen by each CourseVO's level. Level TOTAL_GROUPED - 2 is a group header
 * showing only the name; level TOTAL_GROUPED - 1 is a course showing its name and code.
 */
public class CourseAdapter extends ArrayAdapter<CourseVO> {

    private static class ViewHolder {
        TextView name;
        TextView code;
    }

    public CourseAdapter(Context ctx, List<CourseVO> data) {
        super(ctx, R.layout.course_list_cell_item_normal_p_style1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        CourseVO course = getItem(position);

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            if (type == (CourseConstants.TOTAL_GROUPED - 1)) {
                convertView = inflater.inflate(R.layout.course_list_cell_item_normal_p_style1, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.course_list_name);
                holder.code = (TextView) convertView.findViewById(R.id.course_list_code);
            } else {
                convertView = inflater.inflate(R.layout.course_list_cell_section_normal_p_style1, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.course_section_name);
            }
            convertView.setTag(holder);
        } else {
            // The ListView recycles views per view type, so the holder matches this row's type.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(course.getCourseName());
        if (holder.code != null) {
            holder.code.setText(course.getCourseCodeDisplay());
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return CourseConstants.TOTAL_GROUPED;
    }

    // Return the type of current view based on its level
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLevel();
    }

    /**
     * Header rows hold only a name, so they are not clickable into the course detail.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getLevel() == (CourseConstants.TOTAL_GROUPED - 1);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
