package com.melralor.mooestroevora.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsVO;

/*
    Display the full text of a news according to its type.
 */
public class NewsDetailFragment extends FragmentMelralor {

    /**
     * Constants
     */
    private static final String SCREEN_NAME = "NEWS DETAIL";

    /**
     * Views
     */
    public static NewsActivity activity;
    WebView mNewsDetail;

    /**
     * Variables
     */
    private NewsVO newsVO;

    /*
      The system calls this when it's time for the fragment to draw its user interface for the first time. To draw a UI for your fragment,
    you must return a View from this method that is the root of your fragment's layout. You can return null if the fragment does not provide a UI.
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set the content view
        View view = inflater.inflate(R.layout.news_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // Do Fragment menu related operations
        activity = ((NewsActivity) getActivity());
        activity.setTitle(getString(R.string.news_title_detail));
        activity.setSubtitle(null);

        newsVO = (NewsVO) getArguments().get("NEWS");

        TextView title = (TextView) view.findViewById(R.id.news_detail_title_list_text_view);
        TextView date = (TextView) view.findViewById(R.id.news_detail_date_list_text_view);
        TextView type = (TextView) view.findViewById(R.id.news_detail_type_list_text_view);
        mNewsDetail = (WebView) view.findViewById(R.id.news_detail_detail_text_view);

        // Asign data
        title.setText(newsVO.getTitle());
        date.setText((newsVO.getDate()));
        type.setText(newsVO.getType());

        mNewsDetail.loadDataWithBaseURL(null, newsVO.getDetail(), "text/html", "utf-8", null);

        if(!newsVO.getUrl().equals("")) {
            setHasOptionsMenu(true);
        }

        return view;
    }

    /**
     * Desc::
     *   Called once the default menu has been created to allow fragments to add their own items to the menu.
     * @param menu: The options menu in which you place your items.
     * @param inflater: The inflater of the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Return an inflater for News menu
        inflater.inflate(R.menu.menu_news, menu);

    }

    /**
     * Desc::
     *    Called when an item of the options menu is selected; opens the full news in a web view.
     * @param optionItem: The selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem optionItem) {
        int id = optionItem.getItemId();
        boolean bReturn = false;

        if (id == R.id.menu_news_more) {

            // Navigate to see more
            Intent seeMore = new Intent(getActivity(), MelralorWebView.class);
            seeMore.putExtra("melralor.KEY_URL", newsVO.getUrl());
            seeMore.putExtra("melralor.KEY_TITLE", getString(R.string.news_title_detail));
            seeMore.putExtra("melralor.KEY_SCREEN_NAME", "NEWS WEB");
            startActivity(seeMore);
            bReturn = true;
        } else {
            bReturn = super.onOptionsItemSelected(optionItem);
        }

        return bReturn;
    }

    /**
     * Desc::
     *    Dispatch onPause() to fragments.
     */
    @Override
    public void onPause() {
        super.onPause();
        mNewsDetail.onPause();
    }

    /**
     * Desc::
     *   Dispatch onResume() to fragments.
     */
    @Override
    public void onResume() {
        super.onResume();
        mNewsDetail.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's activity after it is gone; the
        // next onCreateView sets it again.
        activity = null;
    }
}
