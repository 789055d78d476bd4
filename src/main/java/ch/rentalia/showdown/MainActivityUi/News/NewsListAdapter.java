/*
 * Feeds a RecyclerView with the news held by the NewsProvider singleton plus at most one footer
 * row: a spinner while more news is loading, a load-more button otherwise. The adapter keeps no
 * list of its own. getItemCount, getItemViewType and onBindViewHolder query the provider on each
 * call. The constructor subscribes to the provider's LiveData, so each change triggers a full
 * rebind and, once neither a refresh nor a load is running, stops the pull-to-refresh indicator.
 * It also starts the first page load when the provider is empty and retries after a failed load.
 */
package ch.rentalia.showdown.MainActivityUi.News;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.rentalia.showdown.MainActivityViewModels.MainActivityProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.R;
import ch.rentalia.showdown.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = "news_list_adapter";

    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public NewsListAdapter(final Context context, LifecycleOwner owner, SwipeRefreshLayout swipeRefreshLayout) {
        mContext = context;
        mSwipeRefreshLayout = swipeRefreshLayout;
        // The observer is bound to owner, so LiveData removes it when that lifecycle is destroyed.
        NewsProvider.getInstance().getNews().observe(owner, new Observer<ArrayList<NewsProvider.News>>() {
            @Override
            public void onChanged(@Nullable ArrayList<NewsProvider.News> news) {
                Log.d(LOG_TAG, "R: " + NewsProvider.getInstance().isRefresh() + " L: " + NewsProvider.getInstance().isLoading());
                notifyDataSetChanged();
                // The indicator is cleared only when both flags are false, so an update that
                // arrives mid-refresh keeps it spinning.
                if (!NewsProvider.getInstance().isRefresh()  && !NewsProvider.getInstance().isLoading() ) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Starts the first page when nothing is loaded and no load is running;
        // notifyDataSetChanged lets the footer reflect the new loading state.
        if (NewsProvider.getInstance().getNewsSize() == 0 && !NewsProvider.getInstance().isLoading()) {
            NewsProvider.getInstance().loadMore();
            notifyDataSetChanged();
        }

        // Retries after a failed load, but only while no other load or refresh is in progress.
        if (NewsProvider.getInstance().isFailed() && !NewsProvider.getInstance().isLoading() && !NewsProvider.getInstance().isRefresh()) {
            NewsProvider.getInstance().loadMore();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {

        Log.d(LOG_TAG, String.format("isLoading: %s, isRefreshing: %s",
                Boolean.toString(NewsProvider.getInstance().isLoading()),
                Boolean.toString(NewsProvider.getInstance().isRefresh())));

        // Only the position just past the last news item can be a footer. During a refresh
        // getItemCount adds no footer, so this position is not requested then, and the exception
        // marks that combination as impossible.
        if (position == NewsProvider.getInstance().getNewsSize()) {
            if (NewsProvider.getInstance().isLoading() && !NewsProvider.getInstance().isRefresh()) {
                // Example: with 10 news items and a load running there are 11 items and position
                // 10 is the spinner; with no load running and more available, position 10 is the
                // button.
                return ViewTypes.Spinner.ordinal();
            } else if (!NewsProvider.getInstance().isRefresh() && !NewsProvider.getInstance().isLoading()) {
                return ViewTypes.Button.ordinal();
            } else {
                throw new IllegalStateException("Should not get in this branch");
            }
        } else {
            return ViewTypes.News.ordinal();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View types are enum ordinals, so the int from getItemViewType maps back here; any type
        // other than News or Button falls through to the spinner.
        if (ViewTypes.News.ordinal() == viewType) {
            return new NewsListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_main_fragment_news_list_item, parent, false), mContext);
        } else if (ViewTypes.Button.ordinal() == viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_main_fragment_news_list_item_button, parent, false);
            return new ButtonViewHolder(view, this);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.activity_main_fragment_news_list_item_spinner, parent, false);
            return new SpinnerViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spinner and button rows carry no data, so only news rows are bound; the button's
        // listener is attached once, when its holder is created.
        if (holder.getItemViewType() == ViewTypes.News.ordinal()) {
            // position is below getNewsSize here, because only the footer position gets a
            // different type.
            final NewsProvider.News news = NewsProvider.getInstance().getNews().getValue().get(position);

            NewsListViewHolder newsListViewHolder = (NewsListViewHolder) holder;

            // Here we know that the positions are valid
            newsListViewHolder.setNews(news);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the footer unless a refresh is running or nothing more can be
        // loaded. Example: 10 news items, not refreshing, not loading and hasMore false gives 10;
        // the same with hasMore true gives 11.
        return NewsProvider.getInstance().getNewsSize() +
                (NewsProvider.getInstance().isRefresh() || (!NewsProvider.getInstance().isLoading() && !NewsProvider.getInstance().hasMore()) ? 0 : 1);
    }

    public static class NewsListViewHolder extends RecyclerView.ViewHolder {
        private View mItemView;
        private TextView mTime;
        private TextView mTitle;
        private ImageView mImageView;
        private Context mContext;

        public NewsListViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            mTime = itemView.findViewById(R.id.activity_main_Fragment_news_main_list_item_time);
            mTitle = itemView.findViewById(R.id.activity_main_fragment_news_main_list_item_title);
            mItemView = itemView;
            mImageView = itemView.findViewById(R.id.activity_main_fragment_news_main_list_item_image);
            mContext = context;
        }

        public void setNews(final NewsProvider.News news) {
            mTime.setText(news.getDate().toString());
            mTitle.setText(news.getTitle());

            // todo: add below the tags to the view
            String tags = "";
            for (String tag : news.getTags()) {
                tags += tag + " ";
            }

            // Glide is called with the adapter's context rather than a fragment, so the request
            // follows that context's lifecycle.
            Glide.with(mContext).load(news.getImageUrl()).into(mImageView);

            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening an entry swaps the current tab's fragment for a detail view keyed by
                    // this entry's id.
                    MainActivityProvider.getInstance().getTabFragmentManager().replaceFragment(NewsItemFragment.newInstance(news.getId()));
                }
            });
        }
    }

    public static class SpinnerViewHolder extends RecyclerView.ViewHolder {
        public SpinnerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        private Button mButton;


        /**
         * Takes the adapter so that a click can rebind the whole list after starting a load.
         */
        public ButtonViewHolder(@NonNull View itemView, final RecyclerView.Adapter adapter) {
            super(itemView);
            mButton = itemView.findViewById(R.id.activity_main_fragment_news_main_list_item_button);
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Prevents a second load while one runs and any load past the end; the rebind
                    // lets the footer switch from button to spinner once the provider reports
                    // loading.
                    if (NewsProvider.getInstance().hasMore() && !NewsProvider.getInstance().isLoading()) {
                        NewsProvider.getInstance().loadMore();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private enum ViewTypes {
        News,
        Spinner,
        Button
    }

    /**
     * Adds vertical spacing between news rows in place of a drawn divider.
     */
    public static class NewsItemDeviderDecorator extends DividerItemDecoration {

        private Context mContext;

        public NewsItemDeviderDecorator(Context context, int orientation) {
            super(context, orientation);
            mContext = context;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, 15 dp converted to pixels for the screen density.
            rect.bottom = Utils.convertDpToPixel(15, mContext);

        }

        /**
         * Left empty so the DividerItemDecoration line is never drawn and only the spacing
         * remains.
         */
        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        }

    }
}
