/*
 * Fills a list with one row per DocumentYearVO, showing its period text in the
 * document_year_list_cell_item_normal_p_style1 layout. A recycled row is reused when the list
 * passes one, and a new one is inflated when it does not.
 */
package com.melralor.mooestroevora.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentYearVO;

import java.util.List;

public class DocumentYearAdapter extends ArrayAdapter<DocumentYearVO> {

    public DocumentYearAdapter(Context context, List<DocumentYearVO> objects) {
        super(context, R.layout.document_year_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Inflates a row only when no recycled view is passed; attachToRoot false leaves adding
        // the row to the list.
        if (convertView==null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.document_year_list_cell_item_normal_p_style1, parent, false);

        }

        // The text view is looked up on every call, for new and recycled rows alike.
        TextView period = (TextView) view.findViewById(R.id.document_year_title_name);
        period.setText(getItem(position).getPeriod());

        return view;
    }

    @Override
    public DocumentYearVO getItem(int position) {
        return super.getItem(position);
    }

}
