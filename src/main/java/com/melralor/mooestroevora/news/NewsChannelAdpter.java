/*
 * Binds each NewsChannelVO to a single-row layout that shows only the channel name. Recycled row
 * views are reused when the list offers them.
 */
package com.melralor.mooestroevora.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsChannelVO;

import java.util.List;

/*
  Class to manage the adapter of the news channel.
*/
public class NewsChannelAdpter extends ArrayAdapter<NewsChannelVO> {

    public NewsChannelAdpter(Context context, List<NewsChannelVO> lstModel) {
        super(context, R.layout.news__channel_list_cell_item_normal_p_style1, lstModel);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view. The parent is passed with
        // attachToRoot false so the row gets the parent's layout params, but the ListView adds it
        // itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.news__channel_list_cell_item_normal_p_style1, parent, false);
        }

        //get VO
        NewsChannelVO cate = getItem(position);

        //Get Channel Title

        TextView title = (TextView) convertView
                .findViewById(R.id.channel_title);

        title.setText(cate.getName());

        return convertView;
    }

    /**
     * Delegates unchanged, so callers get the item typed as NewsChannelVO.
     */
    @Override
    public NewsChannelVO getItem(int position) {
        return super.getItem(position);
    }
}
