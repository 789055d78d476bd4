/*
 * Keeps a paged news feed as one growing list inside a LiveData. loadMore asks RequestMaker for
 * the first page, then for each following page by the nextPage token. refresh empties the list and
 * asks for the first page again. The OnNewsRecived callback appends each page, stores the next
 * token and clears the busy flags. On error it marks the request failed and re-emits the list so
 * observers redraw. mLoading and mRefresh stop a second request from starting while one is in
 * flight.
 */
package ch.rentalia.showdown.Providers;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import ch.rentalia.showdown.ErrorDialog;
import ch.rentalia.showdown.RequestMaker;

import java.util.ArrayList;
import java.util.Arrays;

public class NewsProvider {

    /**
     * Each request gets its own callback, but every one writes into the shared provider state.
     */
    private static class OnNewsRecived implements RequestMaker.OnNewsRecived {

        private NewsProvider mNewsProvider;

        public OnNewsRecived(NewsProvider provider) {
            mNewsProvider = provider;
        }

        @Override
        public void onNewsRecived(News[] news, String nextPage) {
            // Both busy flags are cleared whichever kind of request finished, so loadMore and
            // refresh are allowed again.
            mNewsProvider.mLoading = false;
            mNewsProvider.mRefresh = false;
            mNewsProvider.mFaliedRequest = false;
            if (mNewsProvider.firstRequest) {
                mNewsProvider.firstRequest = false;
            }
            mNewsProvider.nextPage = nextPage;
            // Appends in place, then re-sets the same list, because LiveData notifies observers
            // only on setValue.
            mNewsProvider.mData.getValue().addAll(Arrays.asList(news));
            mNewsProvider.mData.setValue(mNewsProvider.mData.getValue());
        }

        @Override
        public void onError(Error error, AppCompatActivity activity) {
            mNewsProvider.mLoading = false;
            mNewsProvider.mRefresh = false;
            mNewsProvider.mFaliedRequest = true;
            // The list is unchanged; re-emitting it lets observers read isFailed() and update the
            // screen.
            mNewsProvider.mData.setValue(mNewsProvider.mData.getValue());
            // A null error only marks the failure and shows no dialog.
            if (error!=null) {
                ErrorDialog errorDialog=ErrorDialog.newInstance(error);
                errorDialog.show(activity.getSupportFragmentManager(),null);
            }
        }
    }

    /**
     * Passed to RequestMaker so it can build News objects even though the News constructor is
     * private.
     */
    public static class NewsCrator {
        public News createNews(int id, String date, String title, String text, String[] tags, String imageUrl) {
            return new News(id, date, title, text, tags, imageUrl);
        }
    }

    /**
     * Read-only after construction. getTags returns the array the caller passed in.
     */
    public static class News {
        private String mTitle;
        private String mDate;
        private String[] mTags;
        private int mId;
        private String mText;
        private String mImageUrl;

        private News(int id, String date, String title, String text, String[] tags, String imageUrl) {
            mTitle = title;
            mDate = date;
            mTags = tags;
            mId = id;
            mText = text;
            mImageUrl = imageUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDate() {
            return mDate;
        }

        public String[] getTags() {
            return mTags;
        }

        public int getId() {
            return mId;
        }

        public String getText() {
            return mText;
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }


    //OBSERVERS
    private MutableLiveData<ArrayList<News>> mData;

    //CONTROLL MEMBERS
    private boolean mLoading;
    private boolean mRefresh;
    /**
     * Page token for the next request; null after the first response means the feed has no more
     * pages.
     */
    private String nextPage;
    /**
     * True until a first page arrives, so loadMore asks for the first page again after a failed
     * first try.
     */
    private boolean firstRequest;
    private boolean mFaliedRequest;


    private static NewsProvider instance;

    public NewsProvider() {
        mData = new MutableLiveData<>();
        mData.setValue(new ArrayList<>());
        mLoading = false;
        mRefresh = false;
        nextPage = null;
        firstRequest = true;
        mFaliedRequest = false;
    }

    //PROPERTIES
    public boolean hasMore() {
        return nextPage != null;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isRefresh() {
        return mRefresh;
    }

    public boolean isFailed() {
        return mFaliedRequest;
    }

    //REQUESTS

    public void loadMore() {
        // Only one request at a time: a load or refresh in flight makes this a no-op.
        if (mLoading || mRefresh) {
            return;
        }

        // Example: the first page arrives with nextPage null, so firstRequest is false, hasMore()
        // is false and loadMore returns without a request.
        if (!firstRequest && !hasMore()) {
            return;
        }

        mLoading = true;
        mRefresh = false;

        if (firstRequest) {
            RequestMaker.getInstance().getNews(new OnNewsRecived(this), new NewsCrator());
        } else {
            RequestMaker.getInstance().getNewsThisPage(new OnNewsRecived(this), nextPage, new NewsCrator());
        }
    }

    /**
     * Swaps in a new empty list, so observers see the feed cleared before the first page comes
     * back.
     */
    public void refresh() {
        if (mRefresh || mLoading) {
            return;
        }
        mRefresh = true;
        mLoading = false;
        mData.setValue(new ArrayList<>());
        nextPage = null;
        firstRequest = true;

        RequestMaker.getInstance().getNews(new OnNewsRecived(this), new NewsCrator());
    }

    //OBSERVERS
    public LiveData<ArrayList<News>> getNews() {
        return mData;
    }

    /**
     * Searches linearly by News id, not by list position. It throws an Error when no loaded item
     * matches, including after refresh() has emptied the list.
     */
    public News getNews(int idx) {
        for (News news : mData.getValue()) {
            if (news.getId() == idx) {
                return news;
            }
        }

        throw new Error("No news with id: " + idx);
    }

    /**
     * Counts only the items loaded so far, not the size of the whole feed.
     */
    public int getNewsSize() {
        return mData.getValue().size();
    }


    //INITALIZATIOn
    public static void init() {
        // Later calls keep the existing instance and its loaded pages.
        if (instance == null) {
            instance = new NewsProvider();
        }
    }

    public static NewsProvider getInstance() {
        if (instance == null) {
            throw new Error("Can not get instance for not initialized news provider");
        }
        return instance;
    }
}
