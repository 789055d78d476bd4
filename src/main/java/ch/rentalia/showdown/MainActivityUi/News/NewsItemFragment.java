/*
 * Displays one news entry in full. newInstance stores the entry's id in the arguments, and
 * onCreateView looks that id up in the shared NewsProvider singleton to fill the title, date, body
 * and banner image. The entry must already be known to the provider when the view is created,
 * since the result of getNews is used without a check.
 */
package ch.rentalia.showdown.MainActivityUi.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.R;

import com.bumptech.glide.Glide;

public class NewsItemFragment extends Fragment implements MainActivity.NamedFragment {

    private static final String ARG_NEWS_ID = "arg_news_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_main_fragment_news_single_item, container, false);

        TextView titleTextView = rootView.findViewById(R.id.activity_main_fragment_news_item_title);
        TextView dateTextView = rootView.findViewById(R.id.activity_main_fragment_news_item_date);
        TextView textTextView = rootView.findViewById(R.id.activity_main_fragment_news_item_text);
        ImageView bannerImageView = rootView.findViewById(R.id.activity_main_fragment_news_item_image_banner);

        // Reading the id from the arguments, not a field, keeps it across fragment recreation,
        // because the framework restores the arguments bundle.
        int newsId = getArguments().getInt(ARG_NEWS_ID);
        NewsProvider.News news = NewsProvider.getInstance().getNews(newsId);

        titleTextView.setText(news.getTitle());
        dateTextView.setText(news.getDate().toString());
        textTextView.setText(news.getText());
        // Glide loads the banner asynchronously and ties the request to this fragment's lifecycle.
        Glide.with(this).load(news.getImageUrl()).into(bannerImageView);

        return rootView;
    }

    public static NewsItemFragment newInstance(int newsId){
        NewsItemFragment fragment = new NewsItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NEWS_ID, newsId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns the same name as the news list fragment, so both screens report as "News".
     */
    @Override
    public String getFragmentName() {
        return "News";
    }
}
