/*
 * Hosts the main screen: a two-page ViewPager with the user page at index 0 and home at index 1,
 * plus a toolbar with a search view. onCreate reads optional extras first: a category position
 * handed to the home fragment, and a flag that makes it report the last played video. It then
 * finds the bottom buttons, builds the search toolbar and the pager, and attaches the click
 * listeners. The buttons must be found before the pager, because its page listener changes their
 * icons. Typing in the search view fetches suggestions, submitting opens SearchActivity, and back
 * closes search, then returns to home, then leaves.
 */
package com.calvazo.id.app.calvazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.FacebookSdk;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.DataPlayed;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.calvazo.id.app.calvazo.custom.CustomAppCompatActivity;
import com.calvazo.id.app.calvazo.custom.CustomFragment;
import com.calvazo.id.app.calvazo.custom.CustomImageButton;
import com.calvazo.id.app.calvazo.custom.CustomMaterialSearchView;
import com.calvazo.id.app.calvazo.fragment.HomeFragment;
import com.calvazo.id.app.calvazo.fragment.LoginFragment;
import com.calvazo.id.app.calvazo.fragment.ProfileFragment;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends CustomAppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Found in findButtons before the pager is built, because onPageSelected and onClick both use
     * them.
     */
    private CustomImageButton homeButton, userButton, settingButton;

    private CustomMaterialSearchView searchView;

    /**
     * Stays null unless the activity was started with extras, and getItem passes it to the home
     * fragment only when it is non-null.
     */
    private Integer categoryPosition;

    /**
     * Created in onCreate before anything reads it: sendVideoDetails uses the stored played data
     * and getItem checks the stored login.
     */
    private SessionManager session;

    /**
     * Read together with the session login in getItem to choose between the login and profile
     * pages.
     */
    private boolean loggedIn;

    /**
     * Null until setSelectedPosition is called, so callers of the getter must handle null.
     */
    private Integer selectedPosition;

    /**
     * Reports the last played video, parsed from the session's stored data, as the
     * cli_get_video_details action. Nothing is sent without a network, and both callbacks are
     * empty, so the outcome is neither shown nor retried.
     */
    private void sendVideoDetails() {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            DataPlayed dp = ResponseParser.parsePlayedVideo(session.getLastPlayedData());

            JSONObject params = new JSONObject();
            try {
                params.put("activityId", dp.getActivityId());
                params.put("videoId", dp.getVideoId());
                params.put("duration", dp.getDuration());
                params.put("nShares", dp.getNShares());
                params.put("resolution", dp.getResolution());
                params.put("lastSecond", dp.getLastSecond());
                params.put("uid", dp.getUid());
            } catch (JSONException je) {
                je.printStackTrace();
            }

            MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_get_video_details", params)).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Called on every text change, and each call enqueues its own request. Only a SUCCESS response
     * changes the suggestions; failures, other statuses and exceptions leave the current list as
     * it is.
     */
    private void fetchAutocomplete(String keyword) {
        JSONObject params = new JSONObject();
        try {
            params.put("kwd", keyword);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(getApplicationContext(), "cli_get_autocomplete", params)).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // The result data is passed through ResponseDecoder before
                            // ResponseParser turns it into the list of titles for the search view.
                            String result = new ResponseDecoder().decode(response.body().getResult().getData());
                            Log.i("BREAK", result);

                            searchView.setSuggestions(ResponseParser.parseSearchTitles(result));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
            }
        });
    }

    private void setClickListeners() {
        // The activity is the shared listener, and onClick tells the buttons apart by reference.
        homeButton.setOnClickListener(HomeActivity.this);
        userButton.setOnClickListener(HomeActivity.this);
        settingButton.setOnClickListener(HomeActivity.this);
    }

    private void findButtons() {
        userButton = (CustomImageButton) findViewById(R.id.btn_user);
        homeButton = (CustomImageButton) findViewById(R.id.btn_home);
        settingButton = (CustomImageButton) findViewById(R.id.btn_setting);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both icons are reset to their unfocused images first, so only the one for the
                // selected page ends up focused.
                viewPager.getAdapter().notifyDataSetChanged();
                userButton.setImageResource(R.drawable.ic_profile);
                homeButton.setImageResource(R.drawable.ic_home);

                // page 1 is home, page 0 is the user page
                if (position == 1) {
                    homeButton.setImageResource(R.drawable.ic_home_focus);
                } else {
                    userButton.setImageResource(R.drawable.ic_profile_focus);
                }

            }
        });
        // Opens on the home page (index 1) rather than the adapter's first page.
        viewPager.setCurrentItem(1);
    }

    private void setupSearchToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The empty title and subtitle leave only the logo showing in the toolbar.
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.setLogo(R.drawable.calvazo_icon);

        searchView = (CustomMaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        searchView.setEllipsize(true);
        // With submit-on-click, choosing a suggestion submits it and leads to startSearch.
        searchView.setSubmitOnClick(true);
        searchView.setOnQueryTextListener(new CustomMaterialSearchView.SearchQueryListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                startSearch(keyword);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                fetchAutocomplete(keyword);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new CustomMaterialSearchView.SearchViewStateListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
            }
        });
    }

    private void startSearch(String keyword) {
        // Search is closed before SearchActivity starts, so the search overlay is not still open
        // on return. The keyword travels as the "keyword" extra.
        searchView.closeSearch();
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        intent.putExtra("keyword", keyword);
        startActivityForResult(intent, 0);
    }

    public Integer getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);

        session = new SessionManager(getApplicationContext());

        // getInt returns 0 when the key is absent, so any extras at all set categoryPosition to 0
        // or more rather than leaving it null. getBoolean likewise treats a missing "dataPlayed"
        // flag as false.
        if (getIntent().getExtras() != null) {
            categoryPosition = getIntent().getExtras().getInt("categoryPosition");
            if (getIntent().getExtras().getBoolean("dataPlayed")) {
                sendVideoDetails();
            }
        }

        findButtons();

        setupSearchToolbar();

        setupViewPager();

        setClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView was assigned in onCreate, so it is set before the menu is built and can be
        // tied to the search action item.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, then moves from the user page to home, and only leaves
        // the activity when already on home.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            if (viewPager.getCurrentItem() == 1) {
                super.onBackPressed();
            } else {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the home and user buttons change the page, and both scroll there with animation.
        if (v == homeButton) {
            viewPager.setCurrentItem(1, true);
        } else if (v == userButton) {
            viewPager.setCurrentItem(0, true);
        }
    }

    private class HomePagerAdapter extends FragmentStatePagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed at two, matching the index checks in getItem, onPageSelected
            // and onClick.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            CustomFragment fragment;
            if (position == 1) {
                fragment = new HomeFragment();
                if (categoryPosition != null)
                    ((HomeFragment) fragment).setCurrentPage(categoryPosition);
            } else {
                // For example, when loggedIn is false and the stored login is empty, the user page
                // is LoginFragment. A non-empty stored login, or loggedIn true, gives
                // ProfileFragment.
                if (!loggedIn && session.getLogin().length() <= 0) {
                    fragment = new LoginFragment();
                } else {
                    fragment = new ProfileFragment();
                }
            }
            return fragment;
        }
    }
}
