/*
 * Turns a list of ProjectsVO into list rows of three kinds, chosen by each item's level: 0 a
 * section title, 1 an empty-message row, anything else a project row. getItemViewType returns that
 * level and getViewTypeCount returns TOTAL_GROUPED (3), so the ListView hands back only recycled
 * views of the same kind. Each new row keeps a ViewHolder in its tag, so a recycled row skips the
 * lookups. Every row, whatever its kind, also shows or hides a notification image based on the
 * item's status.
 */
package com.melralor.mooestroevora.projects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.projects.model.ProjectsVO;

import java.util.List;

public class ProjectsListAdapter extends ArrayAdapter<ProjectsVO> 
{
    public ProjectsListAdapter(Context context, List<ProjectsVO> elements) 
    {
    	super(context, R.layout.projects_list_cell_item_normal_p_style1, elements);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        // The type is read first because it picks both the layout to inflate and which holder
        // field is set later.
        int type = getItemViewType(position);
        if (convertView == null) 
        {
            LayoutInflater li = LayoutInflater.from(getContext());
            holder = new ViewHolder();
            // Only one holder field is filled per type: 0 is a section title, 1 an empty-message
            // row, and anything else a project row.
            switch (type) 
            {
                case 0:
	            	convertView = li.inflate(R.layout.projects_list_cell_section_normal_p_style1, parent, false);
	            	convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);	            	
                    holder.name = (TextView) convertView.findViewById(R.id.projects_section_title_name);
                    break;
                case 1:
                    convertView = li.inflate(R.layout.projects_list_cell_empty_item_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.emptyName = (TextView) convertView.findViewById(R.id.projects_title_name);
                    break;
                default:
                    convertView = li.inflate(R.layout.projects_list_cell_item_normal_p_style1, parent, false);
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                    convertView.setLongClickable(false);
                    holder.projectName = (TextView) convertView.findViewById(R.id.projects_title_name);
                    break;
            }
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }

        ProjectsVO project = getItem(position);
        
        // With TOTAL_GROUPED at 3, this compares with 0 (section) and the next test with 1 (empty
        // row), matching the cases above.
        if (type == ProjectsConstants.TOTAL_GROUPED - 3) 
        {
            holder.name.setText(project.getName());
        } 
        else 
        {
        	if (type == ProjectsConstants.TOTAL_GROUPED - 2) 
        	{
        		holder.emptyName.setText(project.getName());
        	}
        	else
        	{
        		holder.projectName.setText(project.getName());       		
        	}
        }
        
        // Looked up on every call rather than kept in the holder. Any status other than exactly
        // "read" shows the image, including the "" that ProjectsTask stores when the status is
        // missing. A null status would throw here.
        if (!project.getStatus().equals("read"))
        	convertView.findViewById(R.id.project_notif_image).setVisibility(View.VISIBLE);
        else
        	convertView.findViewById(R.id.project_notif_image).setVisibility(View.GONE);
        
        return convertView;
    }

    @Override
    public int getViewTypeCount() 
    {
        // ListView requires every getItemViewType result to fall in 0 to count-1, so item levels
        // must stay within 0..2.
        return ProjectsConstants.TOTAL_GROUPED;
    }

    @Override
    public int getItemViewType(int position) 
    {
        // The level comes from ProjectsTask.getListProjects, which sets it to 0, 1 or 2 from the
        // cell_id.
        return getItem(position).getLevel();
    }

    @Override
    public ProjectsVO getItem(int position) 
    {
        return super.getItem(position);
    }

    /**
     * Only the field matching the row's type is non-null; the others stay null.
     */
    private static class ViewHolder 
    {
        TextView name;
        TextView emptyName;
        TextView projectName;
    }
}
