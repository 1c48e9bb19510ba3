/*
 * Binds each NewsVO to a row with four text views: title, date, a plain-text detail and type. In
 * NewsListFragment the backing list is the NewsModel list for the current key, so positions here
 * match that list.
 */
package com.melralor.mooestroevora.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsVO;

import java.util.List;

/*
    Adapter for the list list of news.
*/
public class NewsListAdapter extends ArrayAdapter<NewsVO> {

    public NewsListAdapter(Context context, List<NewsVO> lstModel) {
        super(context, R.layout.news_list_cell_item_normal_p_style1, lstModel);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the cell layout, so inflation happens only when convertView
        // is null. Every bind still looks up all four text views.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.news_list_cell_item_normal_p_style1,
                    parent, false);
        }

        //getting results elements.
        TextView title = (TextView) convertView
                .findViewById(R.id.news_title_list_text_view);
        TextView date = (TextView) convertView
                .findViewById(R.id.news_date_list_text_view);
        TextView detail = (TextView) convertView
                .findViewById(R.id.news_detail_list_text_view);
        TextView type = (TextView) convertView
                .findViewById(R.id.news_type_list_text_view);

        // Create variable nad assign
        NewsVO news = getItem(position);
        title.setText(news.getTitle());
        date.setText(news.getDate());
        // The detail is shown without HTML here. NewsDetailFragment renders the full HTML detail
        // in a WebView.
        detail.setText(news.getDetailNoHtml());
        type.setText(news.getType());

        return convertView;

    }

    @Override
    public NewsVO getItem(int position) {
        // Delegates unchanged, so callers get the item typed as NewsVO.
        return super.getItem(position);
    }
}
