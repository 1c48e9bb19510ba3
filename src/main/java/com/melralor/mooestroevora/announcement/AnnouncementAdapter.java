/*
 * Binds each AnnouncementVO to a recycled list row showing its title, code and date, plus an
 * unread marker taken from NotificationCoreModel's state for type "ann" and the item's id. getView
 * inflates a row only when no row is handed back for reuse, caches the row's three TextViews in a
 * ViewHolder stored as the row's tag, and on later calls fetches that holder back instead of
 * searching the row again.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementVO;

import java.util.List;

public class AnnouncementAdapter extends ArrayAdapter<AnnouncementVO> {

	public AnnouncementAdapter(Context context, List<AnnouncementVO> items) {
		// The same layout is inflated in getView; because getView is overridden, ArrayAdapter's
		// own binding of this resource is never used.
		super(context, R.layout.ann_list_cell_item_normal_p_style1, items);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// O bloco abaixo implementa o padrao ViewHolder
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.ann_list_cell_item_normal_p_style1, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.ann_title_list_text_view);
			viewHolder.date = (TextView) convertView.findViewById(R.id.ann_date_list_text_view);
			viewHolder.code = (TextView) convertView.findViewById(R.id.ann_code_list_text_view);

			// The else branch casts this tag back, so every row passed in as convertView must have
			// been inflated here.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AnnouncementVO item = getItem(position);
		viewHolder.title.setText(item.getTitle());
		viewHolder.code.setText(item.getCode());
		viewHolder.date.setText(item.getDate());

		// Both branches set the visibility on every bind, because a reused row still carries the
		// marker state of the item it showed before.
		if (NotificationCoreModel.getInstance().isNotificationUnread("ann", null, item.getId())) {
			convertView.findViewById(R.id.ann_notif_image).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.ann_notif_image).setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; it only spares repeated findViewById
	 * calls for the three text views.
	 */
	private static class ViewHolder {
		TextView title;
		TextView date;
		TextView code;
	}

}
