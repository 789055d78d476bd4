/*
 * Hosts the news list. onCreateView sets up a vertical RecyclerView with the spacing decorator and
 * a NewsListAdapter, and connects pull-to-refresh to the NewsProvider singleton. The adapter,
 * given the same SwipeRefreshLayout, turns the indicator off when the provider reports that
 * neither a refresh nor a load is running. This fragment decides whether a pull may start a
 * refresh.
 */
package ch.rentalia.showdown.MainActivityUi.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.rentalia.showdown.MainActivity;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.R;

public class NewsMainFragment extends Fragment implements MainActivity.NamedFragment {

    private static final String LOG_TAG = "NEWS_MAIN_FRAGMENT";

    public static NewsMainFragment newInstance() {
        return new NewsMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_main_fragment_news_main, container, false);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.activity_main_fragment_news_main_pull_to_ref);

        final RecyclerView recyclerView = rootView.findViewById(R.id.activity_main_fragment_news_main_list_of_news);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // The orientation matters only to the base divider class; this subclass draws nothing and
        // adds bottom spacing only.
        NewsListAdapter.NewsItemDeviderDecorator newsItemDeviderDecorator = new NewsListAdapter.NewsItemDeviderDecorator(getActivity(), DividerItemDecoration.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(newsItemDeviderDecorator);

        // The activity serves as context; the adapter's observer lives as long as this fragment's
        // view.
        NewsListAdapter adapter = new NewsListAdapter(getActivity(), getViewLifecycleOwner(), swipeRefreshLayout);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page load in progress blocks a refresh, so the indicator that the pull just
                // showed is hidden again at once.
                if (NewsProvider.getInstance().isLoading()) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    NewsProvider.getInstance().refresh();
                    // setRefreshing(true) is called only when the provider reports that refresh()
                    // actually entered its refresh state.
                    if (NewsProvider.getInstance().isRefresh()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }

                }
            }
        });

        return rootView;
    }

    @Override
    public String getFragmentName() {
        return "News";
    }
}
