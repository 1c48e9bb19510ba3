package com.melralor.mooestroevora.finance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.finance.model.FinanceVO;

import java.util.List;

/**
 * Adapter to load the item list of Finance List.
 * 
 */
public class FinanceAdapter extends ArrayAdapter<FinanceVO> {

	/**
	 * Constructor
	 * 
	 * @param context context of the list
	 * @param items finance items to show
	 */
	public FinanceAdapter(Context context,  List<FinanceVO> items) {
		// The same layout resource is inflated in getView.
		super(context, R.layout.finance_list_cell_item_normal_p_style1, items);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		// Inflates only when no recycled view is given; recycled views reuse the holder stored in
		// their tag.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.finance_list_cell_item_normal_p_style1, parent,false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.endDate = (TextView) convertView.findViewById(R.id.finance_EndDate);
			viewHolder.startDate = (TextView) convertView.findViewById(R.id.finance_startDate);
			viewHolder.reference = (TextView) convertView.findViewById(R.id.finance_reference);
			viewHolder.entity = (TextView) convertView.findViewById(R.id.finance_entity);
			viewHolder.feeValue = (TextView) convertView.findViewById(R.id.finance_feeValue);
			viewHolder.status = (TextView) convertView.findViewById(R.id.finance_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FinanceVO item = getItem(position);
		
		// Every field is set on each bind because a recycled view still shows the previous item's
		// text.
		viewHolder.endDate.setText(item.getEndDate());
		viewHolder.startDate.setText(item.getStartDate());
		viewHolder.reference.setText(item.getReference());
		// Entity text comes from getEntity, which FinaceTask fills from "bankEntity".
		viewHolder.entity.setText(item.getEntity());
		viewHolder.feeValue.setText(item.getFeeValue());
		viewHolder.status.setText(item.getStatus());

		
		return convertView;
	}

	/**
	 * Get the Item on Positon
	 * @param position
	 * @return {@link com.melralor.mooestroevora.finance.model.FinanceVO} at the position
	 */
	@Override
	public FinanceVO getItem(int position) {
		return super.getItem(position);
	}

	private static class ViewHolder {
		
		/** 
		 * Views of a list cell
		 */
		TextView endDate,startDate,reference,entity,feeValue, status;

	}


}
