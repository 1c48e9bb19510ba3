/*
 * Fills list rows with a schedule's year, semester and comment. Each row view is inflated once,
 * and its three text views are kept in a ViewHolder tag. Recycled views reuse that holder, and
 * updateContent rewrites all three texts for the new position.
 */
package com.melralor.mooestroevora.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.schedule.model.ScheduleVO;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleVO>  {

	public ScheduleAdapter(Context context, List<ScheduleVO> schedules) {
		super(context, R.layout.schedule_list_cell_item_normal_p_style1, schedules);
	}
	
	@Override
	public int getViewTypeCount() {
		// Reports ScheduleConstants.TOTAL_GROUPED, which is 2, even though every row inflates the
		// same layout.
		return ScheduleConstants.TOTAL_GROUPED;
	}
	
	@Override
	public ScheduleVO getItem(int position) {
		return super.getItem(position);
	}
	
	/**
	 * Method to create a View (Cell - row)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);

		View view = convertView;
		// A recycled convertView already carries its ViewHolder tag, so only new views are
		// inflated and tagged.
		if (view == null) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());

			ViewHolder holder = new ViewHolder();

			view = mInflater.inflate(R.layout.schedule_list_cell_item_normal_p_style1, parent, false);

			holder.year = (TextView) view.findViewById(R.id.schedule_year);
			holder.semester = (TextView) view.findViewById(R.id.schedule_semester);
			holder.comment = (TextView) view.findViewById(R.id.schedule_comment);
			view.setTag(holder);
		}
		updateContent(position, type, view);
		return view;
	}

	private void updateContent(int position, final int type, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ScheduleVO vo = getItem(position);
		holder.semester.setText(vo.getSemester());
		holder.year.setText(vo.getYear());
		holder.comment.setText(vo.getComment());
		// The comment line is hidden when the text is empty or trims to the word "null", e.g. "
		// null ". A text of only spaces is not empty before trimming, so it stays visible.
		if (vo.getComment().trim().equals("null") || vo.getComment().equals("")) {
			holder.comment.setVisibility(View.GONE);
		} else {
			holder.comment.setVisibility(View.VISIBLE);
		}
	}
	
	private static class ViewHolder {
		TextView semester;
		TextView year;
		TextView comment;
	}
}
