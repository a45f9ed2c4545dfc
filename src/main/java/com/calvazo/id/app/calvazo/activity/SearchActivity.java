/*
 * Shows paged search results for a keyword passed in the launching intent. onCreate reads the
 * keyword and sets up the toolbar, then initViews posts the first loadPage(0); a swipe refresh
 * also calls loadPage(0). Each loadPage call sends the keyword and page number to the
 * "cli_search_database" action, then decodes and parses the reply and appends its items to the
 * adapter. Page 0 replaces the adapter. Later pages are requested by the adapter's load-more
 * listener, which each successful reply registers again with the next page number.
 */
package com.calvazo.id.app.calvazo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.adapter.SearchResultAdapter;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.VideoPageResponse;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomRecyclerView;
import com.calvazo.id.app.calvazo.custom.CustomSwipeRefreshLayout;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends CustomAppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private CustomRecyclerView recyclerView;
    private CustomSwipeRefreshLayout swipeRefresh;
    private SearchResultAdapter adapter;
    /**
     * Stays empty until onCreate reads the intent extra; the toolbar subtitle and every request
     * both use it.
     */
    private String keyword = "";

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(getString(R.string.search));
        toolbar.setSubtitle(keyword);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back key.
                onBackPressed();
            }
        });
    }

    private void initViews() {
        recyclerView = (CustomRecyclerView) findViewById(R.id.rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        swipeRefresh = (CustomSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(this);
            // Posting delays the spinner and the first load until the view has been attached. If
            // the swipe layout is missing, no first page is ever requested.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadPage(0);
                }
            });
        }
    }

    /**
     * page is zero-based: 0 starts a fresh search that rebuilds the list, and higher values
     * append. Example: if the reply for page 0 reports a next page, the listener is set with
     * nextPage 1, so scrolling to the end requests page 1.
     */
    private void loadPage(final int page) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("kwd", keyword);
            obj.put("pg", page);
        } catch (JSONException e) {
            // A failed put only prints the error, and the request still goes out with whatever
            // fields were added.
            e.printStackTrace();
        }


        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_search_database", obj)).enqueue(new retrofit2.Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (swipeRefresh != null)
                    swipeRefresh.setRefreshing(false);
                // Only later pages show a loading row, so only they need it removed. This runs
                // before the status checks, so the row goes away even when the reply reports a
                // failure.
                if (page > 0) {
                    if (adapter != null) {
                        adapter.removeLoadingItem();
                        adapter.resetLoading();
                    }
                }
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            String data = new ResponseDecoder().decode(response.body().getResult().getData());
                            Log.i("BREAK", data);
                            final VideoPageResponse pageResponse = ResponseParser.parseVideoPage(data);

                            // A new adapter drops the old rows and the old adapters' scroll
                            // listeners, so a refresh does not duplicate items.
                            if (page == 0) {
                                if (recyclerView != null) recyclerView.clearOnScrollListeners();
                                adapter = new SearchResultAdapter(getApplicationContext(), null, recyclerView, SearchActivity.this);
                                if (recyclerView != null)
                                    recyclerView.setAdapter(adapter);
                            }
                            if (pageResponse != null) {
                                // Captured as final for the listener; a reply for page 2 sets up
                                // loading of page 3.
                                final int nextPage = page + 1;
                                if (adapter != null) {

                                    // Each reply replaces the listener, so it always holds the
                                    // newest page's next-page flag and number.
                                    adapter.setLoadMoreListener(new SearchResultAdapter.LoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {

                                            // When the server reports no further page, reaching
                                            // the end does nothing and no loading row is shown.
                                            if (pageResponse.getNextPage()) {
                                                adapter.showLoadingItem();
                                                loadPage(nextPage);
                                            }
                                        }
                                    });
                                    // Items are appended; on page 0 they fill the adapter that was
                                    // just created with no rows.
                                    adapter.addItems(pageResponse.getItems());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any problem while decoding or parsing is only printed, and the list keeps
                    // what it already had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                // Unlike onResponse, this clears the loading row for any page, page 0 included.
                if (adapter != null) {
                    adapter.removeLoadingItem();
                    adapter.resetLoading();
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // keyword must be set before setupToolbar, which shows it as the subtitle, and before
        // initViews, which starts the first request.
        keyword = getIntent().getExtras().getString("keyword");
        setupToolbar();
        initViews();


    }

    @Override
    public void onRefresh() {
        // A pull gesture restarts at page 0, which builds a new adapter instead of appending.
        loadPage(0);
    }
}
