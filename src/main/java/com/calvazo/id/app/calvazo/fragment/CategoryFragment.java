/*
 * Shows a category page as vertically stacked rows, each with a wide header poster, a grid of
 * poster cells and an ad, and opens the player activity when a poster is tapped. When the
 * "category" argument is "0", the rows come from the initial data held by SessionManager and
 * bindLocalCategories binds them once. Otherwise fetchVideoList pages them from the server with
 * "lim" set to "5", and bindCategories appends each page. Scroll events drive paging:
 * onScrollChanged calls scheduleLoadMore with the cursor from the last response, guarded by the
 * isLoading and reachedEnd flags that the load methods and the Retrofit callback set and clear.
 * After every poster load, a one-second CountDownTimer styles the row's label from the category
 * name.
 */
package com.calvazo.id.app.calvazo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.HomeActivity;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.api.VideoListResponse;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.LayoutConstants;
import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.calvazo.id.app.calvazo.listener.ScrollViewListener;
import com.calvazo.id.app.calvazo.custom.CustomFragment;
import com.calvazo.id.app.calvazo.custom.CustomImageView;
import com.calvazo.id.app.calvazo.custom.CustomTextView;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.custom.ObservableScrollView;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own ScrollViewListener, so the ObservableScrollView reports scroll changes straight
 * to onScrollChanged below, which is the only trigger for loading further pages.
 */
public class CategoryFragment extends CustomFragment implements ScrollViewListener {

    /**
     * Copied from LayoutConstants in onCreateView. Inner padding separates grid cells and rows.
     * Outer padding frames the header poster and its label and is subtracted from the header's
     * requested image size.
     */
    private int paddingInner, paddingOuter;
    /**
     * Passed to every label CountDownTimer as both duration and interval, so each timer's onFinish
     * runs about one second after it starts.
     */
    private int timerMillis = 1000;
    private int timerInterval = 1000;
    private SessionManager session;
    private ObservableScrollView scrollView;
    private PublisherAdView adView;
    private LinearLayout contentContainer,initLoadingView;
    private ProgressBar loadMoreProgress;
    private LoadingDialog loadingDialog;
    /**
     * Replaced in onCreateView by the "category" argument. The value "0" selects locally stored
     * rows with no paging. Any other value is sent as "cat" in each list request.
     */
    private String categoryId = "";
    /**
     * Taken from getNextId() of the last successful response and sent as "fid" on the next
     * scroll-triggered load. The first server request uses "0" instead.
     */
    private String nextCursor = "";
    /**
     * Set true in scheduleLoadMore before its one-second delay and cleared only when the request
     * succeeds or fails. Scroll events during the delay and the request therefore cannot start a
     * second load.
     */
    private boolean isLoading = false;
    /**
     * Assigned only once, in initViews, so the scroll-to-top button compares every position
     * against where the scroll view was at setup time.
     */
    private int lastScrollY = 0;
    /**
     * Set when a page comes back with no categories, which stops onScrollChanged from asking for
     * more. Each fetch resets it before the request goes out.
     */
    private boolean reachedEnd = false;
    private FloatingActionButton scrollTopButton;
    /**
     * The host activity cast in onCreateView. openPlayer reads the currently selected position
     * from it.
     */
    private HomeActivity homeActivity;

    // Called whenever an image label or an ad has finished loading; nothing to do yet.
    private void onLoadFinished() {

    }

    /**
     * Binds views and listeners, then starts the first content load. It needs categoryId, session
     * and the paddings, so onCreateView must set those before calling it.
     */
    private void initViews(View rootView) {
        scrollTopButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button starts hidden. The scroll observer below shows it once the view moves past
        // its starting position.
        scrollTopButton.hide();
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollTo(0, 0);
            }
        });
        initLoadingView = (LinearLayout) rootView.findViewById(R.id.init_loading);
        loadMoreProgress = (ProgressBar) rootView.findViewById(R.id.loadmore_loading);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.sc);
        scrollView.setScrollViewListener(this);
        // Taken before the views are filled with rows. The observer below treats any position
        // greater than this one as scrolled down.
        lastScrollY = scrollView.getScrollY();
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // If the start position was 0, then scrolling to y=300 shows the button and
                // returning to y=0 hides it. The isShown checks avoid calling show or hide again
                // while the button is already in that state.
                if (scrollView.getScrollY() > lastScrollY) {
                    if (!scrollTopButton.isShown()) {
                        scrollTopButton.show();
                    }
                } else {
                    if (scrollTopButton.isShown()) {
                        scrollTopButton.hide();
                    }
                }
            }
        });

        contentContainer = (LinearLayout) rootView.findViewById(R.id.ll);
        // The case-insensitive "0" check matches the one in onScrollChanged, so local categories
        // are bound once and never paged.
        if (categoryId.equalsIgnoreCase("0")) {
            // Both spinners are hidden at once because the local rows are bound synchronously and
            // no request is pending.
            loadMoreProgress.setVisibility(View.GONE);
            initLoadingView.setVisibility(View.GONE);
            bindLocalCategories();
        } else {
            // Starts server paging with cursor "0". initLoadingView stays visible until the first
            // response or failure hides it.
            scheduleLoadMore("0");
        }
    }

    /**
     * Turns one page of server categories into row views and appends them to contentContainer, so
     * each later page adds below the earlier ones. In each row, the first video supplies the
     * header, and the remaining videos fill the grid.
     */
    private void bindCategories(final VideoListResponse data) {
        for (final VideoListResponse.VideoCategory category : data.getData()) {
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. Layout parameters come from contentContainer when the
            // finished row is added at the end of the loop.
            final View rowView = inflater.inflate(R.layout.item_category, null);
            // A category with no videos gets no header title, click handler or image. Its row
            // still gets an empty grid and an ad.
            if (category.getVideos().size() > 0) {
                final VideoListResponse.Video video = category.getVideos().get(0);
                CustomTextView titleTextView = (CustomTextView) rowView.findViewById(R.id.tv_title);
                titleTextView.setText(video.getTitle());
                titleTextView.setPadding(paddingInner, 0, paddingInner, paddingInner);
                LinearLayout labelContainer = (LinearLayout) rowView.findViewById(R.id.ll_label);
                labelContainer.setPadding(paddingOuter, paddingOuter, paddingInner, paddingOuter);
                // The header is requested at full screen width minus the outer padding. Its height
                // comes from AppUtils.getWidthScaled45 minus the same padding, and Glide decodes
                // at this size.
                final int pWidth = AppUtils.getScreenWidth(getActivity()) - paddingOuter;
                final int pHeight = AppUtils.getWidthScaled45(getActivity()) - paddingOuter;
                final CustomImageView posterView = (CustomImageView) rowView.findViewById(R.id.iv);
                posterView.setPadding(paddingOuter, paddingOuter, paddingOuter, 0);
                posterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the video into the VideoItem shape that openPlayer accepts. The
                        // name is set to an empty string, and the other fields come from the
                        // video.
                        InitialDataResponse.VideoItem data = new InitialDataResponse.VideoItem();
                        data.setVideoId(video.getId());
                        data.setPosterUrl(video.getPosterUrl());
                        data.setPosterLandscapeUrl(video.getPosterLandscapeUrl());
                        data.setCdnUrl(video.getCdnUrl());
                        data.setYoutubeId(video.getYoutubeId());
                        data.setName("");
                        data.setFranchiseId(video.getFranchiseId());
                        data.setTitle(video.getTitle());
                        openPlayer(data);
                    }
                });
                // Loads the first video's landscape poster into the header, cached on disk in all
                // forms. The custom target lets the success and failure callbacks add follow-up
                // work.
                Glide.with(getActivity())
                        .load(video.getPosterLandscapeUrl())
                        .override(pWidth, pHeight)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new GlideDrawableImageViewTarget(posterView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                // After the first image is ready, a second request loads the
                                // category's own landscape poster at the same size into the same
                                // view. The header therefore ends up showing the category image.
                                Glide.with(getActivity())
                                        .load(category.getPosterLandscapeUrl())
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(pWidth, pHeight)
                                        .into(posterView);

                                // Delays the label styling by timerMillis. The try around it
                                // swallows any exception raised while styling, including a null
                                // getActivity() after the fragment detaches, and onLoadFinished
                                // still runs.
                                new CountDownTimer(timerMillis, timerInterval) {
                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        try {
                                            CustomTextView tvLabel = (CustomTextView) rowView.findViewById(R.id.tv_label);
                                            CustomImageView ivLabel = (CustomImageView) rowView.findViewById(R.id.iv_label);
                                            // Header label rule: "original" keeps a visible green
                                            // text label; "premium" turns brown with a crown icon,
                                            // but then its text is hidden and the image label is
                                            // shown instead; any other name hides the text label.
                                            // For example, a category named "Drama" shows no
                                            // label.
                                            tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                            tvLabel.setText(category.getName());
                                            if (category.getName().equalsIgnoreCase("premium")) {
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chrown_label, 0, 0);
                                            }

                                            if (!tvLabel.getText().toString().equalsIgnoreCase("premium") && !tvLabel.getText().toString().equalsIgnoreCase("original")) {
                                                tvLabel.setVisibility(View.GONE);
                                            }

                                            if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                tvLabel.setVisibility(View.GONE);
                                                ivLabel.setVisibility(View.VISIBLE);
                                            }

                                        } catch (Exception e) {

                                        }
                                        onLoadFinished();
                                    }
                                }.start();

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // If the poster fails, the placeholder drawable is loaded at the
                                // same size, and the same label styling still runs after the
                                // timer.
                                Glide.with(getActivity())
                                        .load(R.drawable.calvazo_icon_placeholder)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(pWidth, pHeight)
                                        .into(posterView);
                                // Repeats the header label rule from the success path, so a row's
                                // label looks the same whether or not its poster loaded.
                                new CountDownTimer(timerMillis, timerInterval) {
                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {

                                        try {
                                            CustomTextView tvLabel = (CustomTextView) rowView.findViewById(R.id.tv_label);
                                            CustomImageView ivLabel = (CustomImageView) rowView.findViewById(R.id.iv_label);
                                            tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                            tvLabel.setText(category.getName());
                                            if (category.getName().equalsIgnoreCase("premium")) {
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chrown_label, 0, 0);
                                            }

                                            if (!tvLabel.getText().toString().equalsIgnoreCase("premium") && !tvLabel.getText().toString().equalsIgnoreCase("original")) {
                                                tvLabel.setVisibility(View.GONE);
                                            }

                                            if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                tvLabel.setVisibility(View.GONE);
                                                ivLabel.setVisibility(View.VISIBLE);
                                            }

                                        } catch (Exception e) {

                                        }
                                        onLoadFinished();

                                    }
                                }.start();

                            }
                        });
            }

            // The grid is built from horizontal LinearLayouts stacked in the gv container. Each
            // holds up to two or three cells, depending on the poster shape of the videos added to
            // it.
            LinearLayout childContainer = (LinearLayout) rowView.findViewById(R.id.gv);
            LinearLayout horizontal = new LinearLayout(getActivity());
            horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            horizontal.setOrientation(LinearLayout.HORIZONTAL);
            horizontal.setPadding(0, paddingInner, 0, paddingInner);
            // Counts the cells in the current horizontal row. It is compared with the max of the
            // video about to be added, not a fixed width.
            int row_item = 0;
            for (int i = 0; i < category.getVideos().size(); i++) {
                // Index 0 is skipped because that video already fills the header.
                if (i > 0) {
                    final VideoListResponse.Video video = category.getVideos().get(i);
                    final String url;
                    final int max;
                    final int pWidth;
                    final int pHeight;
                    // A non-empty portrait poster makes a three-per-row cell sized from the
                    // one-third width helpers. Otherwise the landscape poster makes a two-per-row
                    // cell sized from the half-width helpers.
                    if (video.getPosterUrl().length() > 0) {
                        url = video.getPosterUrl();
                        max = 3;
                        pWidth = AppUtils.getOneThirdScreenWidth(getActivity()) - paddingInner;
                        pHeight = AppUtils.getOneThirdScaled27(getActivity()) - paddingInner;
                    } else {
                        url = video.getPosterLandscapeUrl();
                        max = 2;
                        pWidth = AppUtils.getHalfScreenWidth(getActivity()) - paddingInner;
                        pHeight = AppUtils.getHalfScaled11(getActivity()) - paddingInner;
                    }

                    // A full row is added before the new cell is placed. For example, seven
                    // portrait videos after the header fill rows of 3, 3 and 1. Because the check
                    // uses the current video's max, two landscape cells followed by a portrait one
                    // stay in the same row.
                    if (row_item == max) {
                        childContainer.addView(horizontal);
                        horizontal = new LinearLayout(getActivity());
                        horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        horizontal.setOrientation(LinearLayout.HORIZONTAL);
                        horizontal.setPadding(0, paddingInner, 0, paddingInner);
                        row_item = 0;
                    }

                    LinearLayout parent = new LinearLayout(getActivity());
                    // Zero width with weight 1 makes every cell in a horizontal row take an equal
                    // share of its width.
                    parent.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    parent.setPadding(paddingInner, 0, paddingInner, 0);
                    // Inflating with a non-null root attaches the layout to parent and returns
                    // parent. rowChildView is therefore the wrapper, and the lookups below search
                    // inside it.
                    final View rowChildView = inflater.inflate(R.layout.item_category_child, parent);
                    LinearLayout rowChild = (LinearLayout) rowChildView.findViewById(R.id.btn);


                    rowChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

                    // Tapping a cell's poster builds the same VideoItem as the header does and
                    // opens the player for that video.
                    final CustomImageView poster = (CustomImageView) rowChildView.findViewById(R.id.iv);
                    poster.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InitialDataResponse.VideoItem data = new InitialDataResponse.VideoItem();
                            data.setVideoId(video.getId());
                            data.setPosterUrl(video.getPosterUrl());
                            data.setPosterLandscapeUrl(video.getPosterLandscapeUrl());
                            data.setCdnUrl(video.getCdnUrl());
                            data.setYoutubeId(video.getYoutubeId());
                            data.setName("");
                            data.setFranchiseId(video.getFranchiseId());
                            data.setTitle(video.getTitle());
                            openPlayer(data);
                        }
                    });

                    // Loads the cell's chosen poster URL, portrait or landscape, at the cell size.
                    Glide.with(getActivity())
                            .load(url)
                            .override(pWidth, pHeight)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new GlideDrawableImageViewTarget(poster) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    super.onResourceReady(resource, glideAnimation);
                                    // On success, the same URL is requested again at the same size
                                    // into the same view before the label timer starts.
                                    Glide.with(getActivity())
                                            .load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .override(pWidth, pHeight)
                                            .into(poster);

                                    new CountDownTimer(timerMillis, timerInterval) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            try {
                                                CustomTextView tvLabel = (CustomTextView) rowChildView.findViewById(R.id.tv_label);
                                                CustomImageView ivLabel = (CustomImageView) rowChildView.findViewById(R.id.iv_label);
                                                // Cell label rule: the text is always the category
                                                // name. "original" shows it green; "premium" makes
                                                // it brown with a crown, then hides the text and
                                                // shows the image label. Any other name leaves the
                                                // text label at the visibility set in the layout.
                                                tvLabel.setText(category.getName());
                                                if (category.getName().equalsIgnoreCase("original")) {
                                                    tvLabel.setVisibility(View.VISIBLE);
                                                    tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                                } else if (category.getName().equalsIgnoreCase("premium")) {
                                                    tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chrown_label, 0, 0);
                                                    tvLabel.setVisibility(View.VISIBLE);
                                                }

                                                if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                    tvLabel.setVisibility(View.GONE);
                                                    ivLabel.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {

                                            }

                                            onLoadFinished();
                                        }
                                    }.start();


                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // On failure, the cell shows the placeholder at its size and
                                    // still gets its label after the timer.
                                    Glide.with(getActivity())
                                            .load(R.drawable.calvazo_icon_placeholder)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .override(pWidth, pHeight)
                                            .into(poster);
                                    new CountDownTimer(timerMillis, timerInterval) {
                                        @Override
                                        public void onTick(long l) {

                                        }

                                        @Override
                                        public void onFinish() {
                                            try {
                                                CustomTextView tvLabel = (CustomTextView) rowChildView.findViewById(R.id.tv_label);
                                                CustomImageView ivLabel = (CustomImageView) rowChildView.findViewById(R.id.iv_label);
                                                tvLabel.setText(category.getName());
                                                if (category.getName().equalsIgnoreCase("original")) {
                                                    tvLabel.setVisibility(View.VISIBLE);
                                                    tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                                } else if (category.getName().equalsIgnoreCase("premium")) {
                                                    tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                    tvLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_chrown_label, 0, 0);
                                                    tvLabel.setVisibility(View.VISIBLE);
                                                }

                                                if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                    tvLabel.setVisibility(View.GONE);
                                                    ivLabel.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {

                                            }
                                            onLoadFinished();
                                        }
                                    }.start();
                                }
                            });

                    CustomTextView title = (CustomTextView) rowChildView.findViewById(R.id.tv_title);
                    title.setText(video.getTitle());
                    horizontal.addView(parent);
                    row_item++;
                }
            }

            // Adds the last, partly filled row. For example, five portrait cells give a full row
            // of 3 followed by this row of 2.
            if (horizontal.getChildCount() > 0) {
                childContainer.addView(horizontal);
            }

            // Each row layout has its own ad view. The field is overwritten on every pass, so
            // after the loop it holds the last row's ad.
            adView = (PublisherAdView) rowView.findViewById(R.id.home_admob);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            // The listener needs the ad view of this row. The field changes as the loop continues,
            // so the view is captured in a final local instead.
            final PublisherAdView rowAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    onLoadFinished();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad view is made visible only after an ad loads.
                    rowAdView.setVisibility(View.VISIBLE);
                    onLoadFinished();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            // Each row requests its own ad with a fresh request built above.
            adView.loadAd(adRequest);

            // Rows are appended, so results from successive pages accumulate in load order.
            contentContainer.addView(rowView);
        }
    }

    /**
     * Starts the player for one video and then finishes the host activity. The poster URL and
     * YouTube id must be non-null strings, because length() is called on both.
     */
    private void openPlayer(InitialDataResponse.VideoItem data) {
        String url;
        // The portrait poster is preferred. An empty one falls back to the landscape URL, which is
        // how local header taps pass their banner.
        if (data.getPosterUrl().length() > 0) {
            url = data.getPosterUrl();
        } else {
            url = data.getPosterLandscapeUrl();
        }

        Intent intent = new Intent(getActivity(), EasyPlayerActivity.class);
        // A non-empty YouTube id is sent as "url" without an "isYoutube" extra. Otherwise the CDN
        // URL is sent as "url" with "isYoutube" set to false.
        if (data.getYoutubeId().length() > 0) {
            intent.putExtra("url", data.getYoutubeId());
        } else {
            intent.putExtra("url", data.getCdnUrl());
            intent.putExtra("isYoutube", false);
        }
        intent.putExtra("videoId", data.getVideoId());
        intent.putExtra("poster", url);
        // Passes the host's selected position so the player screen receives which category tab was
        // active.
        intent.putExtra("categoryPosition", homeActivity.getSelectedPosition());
        startActivity(intent);
        // The host activity is finished right after the player starts, so this fragment goes away
        // with it.
        getActivity().finish();
    }

    /**
     * Shows the bottom spinner and marks a load in progress, then waits one second before
     * requesting the page after feedId.
     */
    private void scheduleLoadMore(final String feedId) {
        loadMoreProgress.setVisibility(View.VISIBLE);
        // Set before the timer starts, so the scroll events that follow cannot schedule a
        // duplicate request during the delay.
        isLoading = true;
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Requests the page with "lim" "5" for the given cursor.
                fetchVideoList("5", feedId);
            }
        }.start();
    }

    /**
     * Sends one list request for categoryId and binds the result. Both outcomes clear isLoading,
     * so the next scroll event can load again.
     */
    private void fetchVideoList(final String limit, final String feedId) {
        // A JSONException from put is only printed, and the request is sent with whatever keys
        // were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cat", categoryId);
            jsonObject.put("lim", limit);
            jsonObject.put("fid", feedId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared so that only this response decides whether paging has ended.
        reachedEnd = false;

        // Builds a BranchApi from the shared Retrofit instance in MyApplication and sends the
        // request through ApiHelper.buildParams under the "cli_get_video_list_old" command.
        BranchApi api = MyApplication.getInstance().getRetrofit().create(BranchApi.class);
        Call<ApiResponse> call = api.fetchIndex(ApiHelper.buildParams(getActivity(), "cli_get_video_list_old", jsonObject));
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // The flags and spinners are reset before parsing, so a bad or non-success body
                // still leaves paging able to retry on the next scroll.
                isLoading = false;
                loadMoreProgress.setVisibility(View.GONE);
                initLoadingView.setVisibility(View.GONE);
                ApiResponse data;
                try {
                    if (response.isSuccessful()) {
                        data = response.body();
                        // Only a "SUCCESS" status, in any letter case, is decoded. Any other
                        // status binds nothing and leaves nextCursor unchanged, so the next scroll
                        // asks for the same page again.
                        if (data.getStatus().equalsIgnoreCase("SUCCESS")) {
                            // The result payload goes through ResponseDecoder and then
                            // ResponseParser to become a VideoListResponse. The decoded text is
                            // also logged under the "BREAK" tag.
                            String decoded = new ResponseDecoder().decode(data.getResult().getData());
                            Log.i("BREAK", decoded);
                            VideoListResponse videoList = ResponseParser.parseVideoList(decoded);
                            // Stored before the empty check, so the cursor always follows the
                            // latest successful response.
                            nextCursor = videoList.getNextId();

                            // An empty page sets reachedEnd, and onScrollChanged stops scheduling
                            // further loads.
                            if (videoList.getData().size() == 0) {
                                reachedEnd = true;
                            }
                            bindCategories(videoList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors during parsing or binding, including a null body, end here. The inner
                    // try keeps a failure while showing the toast from escaping the callback.
                    try {
                        AppUtils.showToast(getActivity(), getString(R.string.something_wrong));
                    } catch (Exception e1) {

                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // On a network failure, reachedEnd stays false and nextCursor is unchanged, so the
                // next scroll retries the same page.
                isLoading = false;
                initLoadingView.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Builds rows from the locally stored initial data instead of a server page. The category's
     * own banner and title form the header, and every one of its items goes into the grid.
     */
    private void bindLocalCategories() {
        // Called once from initViews for category "0". Each returned entry becomes one row.
        for (final InitialDataResponse category : session.getInitialData()) {
            final String banner = category.getBanner();
            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View rowView = inflater.inflate(R.layout.item_category, null);
            CustomTextView titleTextView = (CustomTextView) rowView.findViewById(R.id.tv_title);
            titleTextView.setText(category.getTitle());
            titleTextView.setPadding(paddingInner, 0, paddingInner, paddingInner);
            LinearLayout labelContainer = (LinearLayout) rowView.findViewById(R.id.ll_label);
            labelContainer.setPadding(paddingOuter, paddingOuter, paddingInner, paddingOuter);
            final int bannerWidth = AppUtils.getScreenWidth(getActivity()) - paddingOuter;
            final int bannerHeight = AppUtils.getWidthScaled45(getActivity()) - paddingOuter;
            final CustomImageView posterView = (CustomImageView) rowView.findViewById(R.id.iv);
            posterView.setPadding(paddingOuter, paddingOuter, paddingOuter, 0);
            // Header taps open the category's own video. It is passed as a VideoItem whose
            // landscape URL is the banner, and it has no name or franchise id set.
            posterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InitialDataResponse.VideoItem data = new InitialDataResponse.VideoItem();
                    data.setPosterLandscapeUrl(banner);
                    // The empty portrait URL makes openPlayer use the banner as the poster extra.
                    data.setPosterUrl("");
                    data.setYoutubeId(category.getYoutubeId());
                    data.setCdnUrl(category.getCdnUrl());
                    data.setVideoId(category.getVideoId());
                    data.setTitle(category.getName());
                    openPlayer(data);
                }
            });
            // Loads the banner at header size, then loads the same URL again into the view once
            // the first load is ready.
            Glide.with(getActivity())
                    .load(banner)
                    .override(bannerWidth, bannerHeight)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new GlideDrawableImageViewTarget(posterView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);

                            Glide.with(getActivity())
                                    .load(banner)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(bannerWidth, bannerHeight)
                                    .into(posterView);

                            new CountDownTimer(timerMillis, timerInterval) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {

                                    try {
                                        CustomTextView tvLabel = (CustomTextView) rowView.findViewById(R.id.tv_label);
                                        CustomImageView ivLabel = (CustomImageView) rowView.findViewById(R.id.iv_label);
                                        // Local header label rule: "original" shows green text;
                                        // "premium" turns brown without a crown icon, then its
                                        // text is hidden and the image label is shown; any other
                                        // name hides the text.
                                        tvLabel.setText(category.getName());
                                        tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                        if (category.getName().equalsIgnoreCase("premium")) {
                                            tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                        }

                                        if (!tvLabel.getText().toString().equalsIgnoreCase("premium") && !tvLabel.getText().toString().equalsIgnoreCase("original")) {
                                            tvLabel.setVisibility(View.GONE);
                                        }

                                        if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                            tvLabel.setVisibility(View.GONE);
                                            ivLabel.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {

                                    }
                                    onLoadFinished();
                                }
                            }.start();

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed banner shows the placeholder, and the same local header
                            // label styling still runs after the timer.
                            Glide.with(getActivity())
                                    .load(R.drawable.calvazo_icon_placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(bannerWidth, bannerHeight)
                                    .into(posterView);
                            new CountDownTimer(timerMillis, timerInterval) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        CustomTextView tvLabel = (CustomTextView) rowView.findViewById(R.id.tv_label);
                                        CustomImageView ivLabel = (CustomImageView) rowView.findViewById(R.id.iv_label);
                                        tvLabel.setText(category.getName());
                                        tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                        if (category.getName().equalsIgnoreCase("premium")) {
                                            tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                        }

                                        if (!tvLabel.getText().toString().equalsIgnoreCase("premium") && !tvLabel.getText().toString().equalsIgnoreCase("original")) {
                                            tvLabel.setVisibility(View.GONE);
                                        }

                                        if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                            tvLabel.setVisibility(View.GONE);
                                            ivLabel.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {

                                    }
                                    onLoadFinished();
                                }
                            }.start();


                        }
                    });


            // Built like the server grid: two- or three-cell horizontal rows chosen by each item's
            // poster shape.
            LinearLayout childContainer = (LinearLayout) rowView.findViewById(R.id.gv);
            LinearLayout horizontal = new LinearLayout(getActivity());
            horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            horizontal.setOrientation(LinearLayout.HORIZONTAL);
            horizontal.setPadding(0, paddingInner, 0, paddingInner);
            int row_item = 0;
            List<InitialDataResponse.VideoItem> videos = category.getData();
            // Unlike bindCategories, no item is skipped, because the header comes from the
            // category rather than from its first item.
            for (final InitialDataResponse.VideoItem video : videos) {
                final String url;
                final int max;
                final int pWidth;
                final int pHeight;
                if (video.getPosterUrl().length() > 0) {
                    url = video.getPosterUrl();
                    max = 3;
                    pWidth = AppUtils.getOneThirdScreenWidth(getActivity()) - paddingInner;
                    pHeight = AppUtils.getOneThirdScaled27(getActivity()) - paddingInner;
                } else {
                    url = video.getPosterLandscapeUrl();
                    max = 2;
                    pWidth = AppUtils.getHalfScreenWidth(getActivity()) - paddingInner;
                    pHeight = AppUtils.getHalfScaled11(getActivity()) - paddingInner;
                }

                // The counter is reset before the full row is added. The grouping matches
                // bindCategories, for example four landscape items give rows of 2 and 2.
                if (row_item == max) {
                    row_item = 0;
                    childContainer.addView(horizontal);
                    horizontal = new LinearLayout(getActivity());
                    horizontal.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    horizontal.setOrientation(LinearLayout.HORIZONTAL);
                    horizontal.setPadding(0, paddingInner, 0, paddingInner);
                }

                LinearLayout parent = new LinearLayout(getActivity());
                parent.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                parent.setPadding(paddingInner, 0, paddingInner, 0);
                final View rowChildView = inflater.inflate(R.layout.item_category_child, parent);
                LinearLayout rowChild = (LinearLayout) rowChildView.findViewById(R.id.btn);


                rowChild.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                final CustomImageView poster = (CustomImageView) rowChildView.findViewById(R.id.iv);
                poster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The stored item is already a VideoItem, so it goes to openPlayer
                        // unchanged.
                        openPlayer(video);
                    }
                });
                Glide.with(getActivity())
                        .load(url)
                        .override(pWidth, pHeight)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new GlideDrawableImageViewTarget(poster) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                Glide.with(getActivity())
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(pWidth, pHeight)
                                        .into(poster);

                                new CountDownTimer(timerMillis, timerInterval) {
                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {

                                        try {
                                            CustomTextView tvLabel = (CustomTextView) rowChildView.findViewById(R.id.tv_label);
                                            CustomImageView ivLabel = (CustomImageView) rowChildView.findViewById(R.id.iv_label);
                                            // Local cell label rule: "original" shows green text;
                                            // "premium" turns brown with no crown, then its text
                                            // is hidden and the image label is shown; other names
                                            // leave the layout's visibility.
                                            tvLabel.setText(category.getName());
                                            if (category.getName().equalsIgnoreCase("original")) {
                                                tvLabel.setVisibility(View.VISIBLE);
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                            } else if (category.getName().equalsIgnoreCase("premium")) {
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                tvLabel.setVisibility(View.VISIBLE);
                                            }

                                            if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                tvLabel.setVisibility(View.GONE);
                                                ivLabel.setVisibility(View.VISIBLE);
                                            }

                                        } catch (Exception e) {

                                        }

                                        onLoadFinished();
                                    }
                                }.start();

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // A failed cell poster shows the placeholder, and the same cell
                                // label styling still runs after the timer.
                                Glide.with(getActivity())
                                        .load(R.drawable.calvazo_icon_placeholder)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .override(pWidth, pHeight)
                                        .into(poster);
                                new CountDownTimer(timerMillis, timerInterval) {
                                    @Override
                                    public void onTick(long l) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        try {
                                            CustomTextView tvLabel = (CustomTextView) rowChildView.findViewById(R.id.tv_label);
                                            CustomImageView ivLabel = (CustomImageView) rowChildView.findViewById(R.id.iv_label);
                                            tvLabel.setText(category.getName());
                                            if (category.getName().equalsIgnoreCase("original")) {
                                                tvLabel.setVisibility(View.VISIBLE);
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.green_focus));
                                            } else if (category.getName().equalsIgnoreCase("premium")) {
                                                tvLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.tab_brown));
                                                tvLabel.setVisibility(View.VISIBLE);
                                            }

                                            if (tvLabel.getText().toString().equalsIgnoreCase("premium")) {
                                                tvLabel.setVisibility(View.GONE);
                                                ivLabel.setVisibility(View.VISIBLE);
                                            }

                                        } catch (Exception e) {

                                        }
                                        onLoadFinished();
                                    }
                                }.start();
                            }
                        });

                CustomTextView title = (CustomTextView) rowChildView.findViewById(R.id.tv_title);
                title.setText(video.getTitle());
                horizontal.addView(parent);
                row_item++;
            }

            if (horizontal.getChildCount() > 0) {
                childContainer.addView(horizontal);
            }

            // As in bindCategories, each row loads its own ad, and the listener captures this
            // row's view in a final local.
            adView = (PublisherAdView) rowView.findViewById(R.id.home_admob);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            final PublisherAdView rowAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    onLoadFinished();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    rowAdView.setVisibility(View.VISIBLE);
                    onLoadFinished();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            adView.loadAd(adRequest);

            // All local rows are appended in one pass, in the order the session returns them.
            contentContainer.addView(rowView);
        }

    }

    /**
     * Reads the layout constants, session, host activity and arguments before initViews, because
     * initViews uses all of them to choose and start the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        paddingInner = LayoutConstants.paddingInner;
        paddingOuter = LayoutConstants.paddingOuter;
        session = new SessionManager(getActivity());
        // The fragment must be hosted by HomeActivity, or this cast throws.
        homeActivity = (HomeActivity) getActivity();
        loadingDialog = new LoadingDialog(getActivity());
        // The arguments must carry a non-null "category" string, because initViews calls
        // equalsIgnoreCase on it.
        categoryId = getArguments().getString("category");
        initViews(rootView);
        return rootView;
    }

    /**
     * Called for every scroll movement, not only at the bottom. Any movement schedules the next
     * page once the previous load has finished and the end has not been reached.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Category "0" was bound locally and has no server cursor, so scrolling never loads more
        // for it.
        if (!categoryId.equalsIgnoreCase("0")) {
            if (!reachedEnd && !isLoading) {
                // Passes the cursor from the last successful response. After a failure or
                // non-success status, the same cursor is sent again.
                scheduleLoadMore(nextCursor);
            }
        }
    }
}
