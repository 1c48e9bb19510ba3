/*
 * Fills a list row from one FileVO, putting its title, description and name into three text views
 * of a single row layout.
 */
package com.melralor.mooestroevora.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.file.model.FileVO;

import java.util.List;

/**
 * Binds FileVO rows (title, description and file name) into the cell layout.
 */
public class FileAdapter extends ArrayAdapter<FileVO> {

    /**
     * Passes the same layout that getView inflates, because getView builds every row itself.
     */
    public FileAdapter(Context context, List<FileVO> files) {
        super(context, R.layout.file_list_cell_item_normal_p_style1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. All rows share one layout, so any
        // recycled view fits.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.file_list_cell_item_normal_p_style1, parent, false);
        }

        // Looks up the three text views on every bind, because no holder is kept in the row's tag.
        FileVO file = getItem(position);
        ((TextView) convertView.findViewById(R.id.file_title)).setText(file.getTitle());
        ((TextView) convertView.findViewById(R.id.file_description)).setText(file.getDescription());
        ((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());

        return convertView;
    }

    @Override
    public FileVO getItem(int position) {
        return super.getItem(position);
    }
}
