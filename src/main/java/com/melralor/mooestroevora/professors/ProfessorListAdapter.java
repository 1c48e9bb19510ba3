/*
 * Binds ProfessorVO items to list rows, each showing a name and an icon. getView inflates the row
 * layout given to the constructor only when no recycled view is offered. It keeps the looked-up
 * views in a ViewHolder tag, so a reused row skips findViewById. The two selection maps are
 * reached only through the accessors, and getView never touches them.
 */
package com.melralor.mooestroevora.professors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.professors.model.ProfessorVO;

import java.util.HashMap;
import java.util.List;

public class ProfessorListAdapter extends ArrayAdapter<ProfessorVO> {

    /**
     * Row layout resource id, which must contain the name text view and the image view that
     * getView looks up.
     */
    private int layout;

    private HashMap<Integer, ProfessorVO> itemSelected = new HashMap<>();
    private HashMap<String, Object> itemChecked = new HashMap<>();
    private Context context;

    public ProfessorListAdapter(Context context, List<ProfessorVO> professors, int layout) {
        super(context, layout, professors);
        this.layout = layout;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.participant_list_name_text_view);
            holder.image = (ImageView) convertView.findViewById(R.id.participant_image);

            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // object item based on the position
        ProfessorVO object = getItem(position);

        holder.name.setText(object.getName());
        // A non-empty icon URL is loaded with dontAnimate, so a reused row swaps images without a
        // fade. With no URL, the placeholder drawable is loaded into the same view, replacing
        // whatever the recycled row showed.
        if(object.getIconImage() != null && !object.getIconImage().equals(""))
            Glide.with(context).load(object.getIconImage())
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .dontAnimate()
                    .into(holder.image);
        else
            Glide.with(context).load(R.drawable.user_img_placeholder)
                    .error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder)
                    .into(holder.image);

        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        ImageView image;
    }

    public HashMap<String, Object> getItemChecked(){ return this.itemChecked; }

    public HashMap<Integer, ProfessorVO> getItemSelected(){ return this.itemSelected; }

    public void setItemChecked(HashMap<String, Object> hash){ this.itemChecked = hash; }
}
