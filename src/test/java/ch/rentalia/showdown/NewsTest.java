/*
 * Robolectric tests of the news tab and NewsProvider. They cover paging with a load-more row,
 * pull-to-refresh, opening an item, the rule that only one request runs at a time, and the marking
 * of a failed load. The sample data serves pages of two, two and one item, five in all.
 */
package ch.rentalia.showdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.rentalia.showdown.MainActivityUi.News.NewsItemFragment;
import ch.rentalia.showdown.Providers.NewsProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class NewsTest extends AppHarness {

    private MainActivity main;

    private RecyclerView list() {
        return main.findViewById(R.id.activity_main_fragment_news_main_list_of_news);
    }

    /** Brings the last row into view and presses its load-more button. */
    private void loadMore() {
        RecyclerView list = list();
        // The button sits in the last row, which must be scrolled to and bound before the button
        // can be found.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> true);
        list.findViewById(R.id.activity_main_fragment_news_main_list_item_button).performClick();
    }

    @Test
    public void newsPagesLoadOnDemandRefreshAndOpen() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        tab(main, R.id.navigation_news);
        // Three rows are the first page's two items plus the load-more row; that row is gone after
        // the last page, so five items give five rows.
        waitUntil(() -> list() != null && list().getAdapter().getItemCount() == 3);

        loadMore();
        waitUntil(() -> NewsProvider.getInstance().getNewsSize() == 4);
        loadMore();
        waitUntil(() -> NewsProvider.getInstance().getNewsSize() == 5);
        assertEquals(5, list().getAdapter().getItemCount());

        SwipeRefreshLayout pull = main.findViewById(R.id.activity_main_fragment_news_main_pull_to_ref);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls it as a pull
        // gesture would; this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertTrue(pull.isRefreshing());
        // A refresh drops back to the first page of two.
        waitUntil(() -> NewsProvider.getInstance().getNewsSize() == 2 && !pull.isRefreshing());

        list().scrollToPosition(0);
        waitUntil(() -> true);
        list().getChildAt(1).performClick();
        waitUntil(() -> shown(main, NewsItemFragment.class) != null);
        // Opening an item must remove the list's observers from the provider's news.
        assertFalse("The closed list still observes the news", NewsProvider.getInstance().getNews().hasObservers());
        assertEquals("Neue Tische", ((TextView) main.findViewById(R.id.activity_main_fragment_news_item_title)).getText().toString());
        assertEquals("News", ((TextView) main.findViewById(R.id.activity_main_appbar_page_title)).getText().toString());
    }

    @Test
    public void theProviderRunsOneRequestAtATimeAndStopsAtTheLastPage() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        NewsProvider news = NewsProvider.getInstance();
        // Two loads and a refresh in a row start only one request: the refresh is ignored while
        // the load runs.
        news.loadMore();
        news.loadMore();
        news.refresh();
        assertTrue(news.isLoading());
        assertFalse(news.isRefresh());
        waitUntil(() -> !news.isLoading());
        assertEquals(2, news.getNewsSize());

        news.loadMore();
        waitUntil(() -> !news.isLoading());
        news.loadMore();
        waitUntil(() -> !news.isLoading());
        assertFalse(news.hasMore());
        // With hasMore false, a further loadMore starts nothing and the size stays 5.
        news.loadMore();
        assertFalse(news.isLoading());
        assertEquals(5, news.getNewsSize());

        // A refresh empties the list at once and marks itself, then reloads the first page and
        // restores hasMore.
        news.refresh();
        assertEquals(0, news.getNewsSize());
        assertTrue(news.isRefresh());
        waitUntil(() -> !news.isRefresh());
        assertEquals(2, news.getNewsSize());
        assertTrue(news.hasMore());
    }

    @Test
    public void aFailedLoadIsMarkedAndExplained() throws Exception {
        main = startMainAs(ANNA, "karo-ass");
        // With the backend down, the load ends failed, shows the connection error, stops loading
        // and keeps a non-null news value.
        backend.stop();
        NewsProvider.getInstance().loadMore();
        waitUntil(() -> NewsProvider.getInstance().isFailed());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Überprüfe Deine Internetverbindung", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(NewsProvider.getInstance().isLoading());
        assertNotNull(NewsProvider.getInstance().getNews().getValue());
    }
}
