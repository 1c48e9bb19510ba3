/*
 * Adapts a list of SupportVO items to rows that show each item's name, reusing recycled rows and
 * caching their title view in the row's tag.
 */
package com.melralor.mooestroevora.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportVO;

import java.util.List;

public class SupportAdapter extends ArrayAdapter<SupportVO> {


	/**
	 * Holds the row's title view so a recycled row skips findViewById.
	 */
	private static class ViewHolder 
	{

		TextView title;

	}

	public SupportAdapter(Context context, List<SupportVO> items) 
	{
		super(context, R.layout.support_list_cell_item_normal_p_style1, items);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder; // view lookup cache stored in tag

		// No row to reuse: inflate one with the parent's layout params but not attached (false),
		// since the ListView adds it, and store the holder as its tag.
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.support_list_cell_item_normal_p_style1, parent, false);
			viewHolder.title = (TextView) convertView.findViewById(R.id.support_title);
			convertView.setTag(viewHolder);
		}
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SupportVO supportVO = getItem(position);

		viewHolder.title.setText(supportVO.getName());

		return convertView;
	}


	/**
	 * Only delegates to ArrayAdapter.
	 */
	@Override
	public SupportVO getItem(int position) 
	{
		return super.getItem(position);
	}

}
