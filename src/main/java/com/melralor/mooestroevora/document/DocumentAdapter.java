/*
 * Draws a flat list of DocumentVO as two kinds of rows, chosen by each item's level. Level 0 gives
 * a section header showing getName, and the other type gives a certificate row showing
 * getCertificateName. Each new row view gets a ViewHolder in its tag, and recycled views reuse
 * that holder instead of looking up their TextView again.
 */
package com.melralor.mooestroevora.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentVO;

import java.util.List;

public class DocumentAdapter extends ArrayAdapter<DocumentVO>{

    /**
     * Only one field is set per holder: name for header rows, documentName for certificate rows.
     * ListView recycles views per view type, so a holder never meets the other kind of row.
     */
    private static class ViewHolder
    {
        TextView name;
        TextView documentName;
    }
    
    public DocumentAdapter(Context ctx, List<DocumentVO> data)
    {
        super(ctx, R.layout.document_list_cell_item_normal_p_style1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            holder = new ViewHolder();
                      
            if (type == 0) {
                convertView = inflater.inflate(R.layout.document_list_cell_section_normal_p_style1, parent, false);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                holder.name = (TextView) convertView.findViewById(R.id.document_section_title_name);                         
            } else {
                convertView = inflater.inflate(R.layout.document_list_cell_item_normal_p_style1, parent, false);
                holder.documentName = (TextView) convertView.findViewById(R.id.document_title_name);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DocumentVO localDoc = getItem(position);
        
        // With TOTAL_GROUPED at 2 this tests for type 1. A level 1 item fills documentName, and a
        // level 0 item fills name.
        if (type == (DocumentConstants.TOTAL_GROUPED - 1)) {
            holder.documentName.setText(localDoc.getCertificateName());
        } else {
            holder.name.setText(localDoc.getName());
        }
        
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return DocumentConstants.TOTAL_GROUPED;
    }

    // Return the type of current view based on its level
    @Override
    public int getItemViewType(int position) {
        // Levels must be 0 or 1, below getViewTypeCount, because ListView uses this value to pick
        // the recycled view it passes back as convertView.
        return getItem(position).getLevel();
    }

    // Get the item based on the position
    @Override
    public DocumentVO getItem(int position) {
        return super.getItem(position);
    }           
}
