/*
 * Backs a video detail list in a RecyclerView. Adapter position 0 is a header built from the video
 * JSON held in the session, later positions are comments from the items list, and null entries
 * show as a loading row. A scroll listener asks the registered OnLoadMoreListener for more
 * comments near the end, then blocks further requests until the caller calls resetLoadingFlag;
 * addLoadingItem, addItems and removeLoadingItem edit the shared list around each page. The header
 * wires the ad view, episode strip, similar videos and the share, like and playlist buttons, and
 * pushes free-or-paid flags into the hosting EasyPlayerActivity. Playlist and favorite changes go
 * out as Retrofit calls through BranchApi.fetchIndex, with parameters from ApiHelper.buildParams.
 */
package com.calvazo.id.app.calvazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.LoginActivity;
import com.calvazo.id.app.calvazo.util.SessionManager;
import com.calvazo.id.app.calvazo.util.AppUtils;
import com.calvazo.id.app.calvazo.util.LayoutConstants;
import com.calvazo.id.app.calvazo.util.ResponseParser;
import com.calvazo.id.app.calvazo.custom.CustomButton;
import com.calvazo.id.app.calvazo.custom.CustomImageView;
import com.calvazo.id.app.calvazo.custom.CustomTextView;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.api.VideoResponse;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.api.CommentPageResponse;
import com.calvazo.id.app.calvazo.api.ApiHelper;
import com.calvazo.id.app.calvazo.api.ApiResponse;
import com.calvazo.id.app.calvazo.rest.BranchApi;
import com.calvazo.id.app.calvazo.rest.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than header or comment falls through to the loading layout.
     */
    private final int TYPE_HEADER = 2;
    private final int TYPE_COMMENT = 1;
    private final int TYPE_LOADING = 0;
    /**
     * Refreshed from the layout manager on every scroll event and read only by the load-more
     * check.
     */
    private int lastVisibleItem, totalItemCount;
    private List<CommentPageResponse.Comment> items;
    /**
     * Load-more fires once the last visible position is within this many rows of the end. With 10
     * rows and row 8 visible, 10 <= 8 + 2 holds and the listener is called.
     */
    private int visibleThreshold = 2;
    private SessionManager session;
    /**
     * Three-state: null until the first header bind seeds it from the server's favorite field.
     * After that only the like button changes it, so later header binds keep the local value
     * instead of re-reading the session JSON.
     */
    private Boolean liked;
    private Context context;
    private EasyPlayerActivity activity;
    private RecyclerView recyclerView;
    /**
     * Set true when load-more fires and cleared only by resetLoadingFlag, so each page triggers at
     * most one onLoadMore call.
     */
    private boolean isLoading;
    private OnLoadMoreListener loadMoreListener;
    private PublisherAdRequest adRequest;
    /**
     * Shared by the playlist request and the share flow; each dismisses it on both its success and
     * failure paths.
     */
    private LoadingDialog progressDialog;

    public VideoDetailAdapter(Context context, List<CommentPageResponse.Comment> items,
                              RecyclerView recyclerView, EasyPlayerActivity activity, PublisherAdRequest adRequest) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.adRequest = adRequest;

        progressDialog = new LoadingDialog(this.activity);

        session = new SessionManager(context);
        // A null list is replaced by an empty LinkedList; otherwise the adapter keeps and edits
        // the caller's own list instance. Index 0 of that list is the header's slot, so an empty
        // list shows no header at all.
        if (items == null) {
            this.items = new LinkedList<>();
        } else {
            this.items = items;
        }

        //scroll listener to load more
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: totalItemCount 12 and lastVisibleItem 9 give 12 <= 11, which is
                    // false, so nothing loads; at lastVisibleItem 10 the check passes.
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so later scrolls stay quiet
                        // until resetLoadingFlag is called.
                        isLoading = true;
                    }
                }
            });
        }
    }

    // Maps 1..26 to the letters A..Z
    private String toEpisodeLetter(int num) {
        // Adds 64 to move into the uppercase ASCII range: 2 becomes 66, which is 'B'. 0, negatives
        // and anything above 26 return null.
        return (0 < num && num < 27) ? String.valueOf((char) (num + 64)) : null;
    }

    /**
     * Sends the logged-in user id and this video's id under the "cli_add_playlist" action. A toast
     * appears only when the HTTP call succeeds and the body status equals SUCCESS, ignoring case;
     * every other outcome just closes the dialog.
     */
    private void addToPlaylist(VideoResponse videoResponse) {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever keys were
        // already put.
        try {
            jsonObject.put("uid", AppUtils.getLoginUserId(context));
            jsonObject.put("videoid", videoResponse.getVideo().getVideoId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams(context,
                "cli_add_playlist", jsonObject))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        progressDialog.dismiss();
                        try {
                            // Reading the body sits inside a catch-all, so a malformed or empty
                            // body only logs a stack trace.
                            if (response.isSuccessful() && response.body().getStatus().equalsIgnoreCase("SUCCESS")) {
                                AppUtils.showToast(context, "Video added successfully");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Appends one tile to moreLayout for every similar video. Each tile is sized to a third of the
     * screen width, with a height from getOneThirdScaled27, both less one spacing unit. Tapping
     * its poster opens that video through the activity.
     */
    private void addSimilarVideos(VideoResponse videoResponse, LinearLayout moreLayout) {
        for (final VideoResponse.VideoSummary video : videoResponse.getVideo().getSimilarVideos()) {
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setPadding(LayoutConstants.SPACING, 0, LayoutConstants.SPACING, 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a root attaches the layout to linearLayout and returns linearLayout,
            // so the findViewById calls below search inside this tile.
            View view = inflater.inflate(R.layout.item_similar_video, linearLayout);

            int width = AppUtils.getOneThirdScreenWidth(context) - LayoutConstants.SPACING;
            int height = AppUtils.getOneThirdScaled27(context) - LayoutConstants.SPACING;

            LinearLayout btn = (LinearLayout) view.findViewById(R.id.btn);
            btn.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            btn.requestLayout();
            btn.invalidate();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            CustomImageView iv = (CustomImageView) view.findViewById(R.id.iv);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the summary into a VideoItem, the type openRelatedVideo takes; the
                    // title is used for both title and name.
                    InitialDataResponse.VideoItem videoItem = new InitialDataResponse.VideoItem();
                    videoItem.setVideoId(video.getVideoId());
                    videoItem.setCdnUrl(video.getCdnUrl());
                    videoItem.setPosterUrl(video.getPosterUrl());
                    videoItem.setPosterLandscapeUrl(video.getPosterLandscapeUrl());
                    videoItem.setPrioritizeYoutube(Integer.valueOf(video.getPrioritizeYoutube()));
                    videoItem.setTitle(video.getTitle());
                    videoItem.setName(video.getTitle());
                    videoItem.setFranchiseId(video.getFranchiseId());
                    videoItem.setYoutubeId(video.getYoutubeId());
                    openVideo(videoItem);
                }
            });
            // Glide loads the poster at exactly the tile size and center-crops it, showing the
            // placeholder until the image arrives.
            Glide.with(context).load(video.getPosterUrl()).override(width, height).centerCrop().placeholder(R.drawable.calvazo_icon_placeholder).into(iv);

            CustomTextView tv_title = (CustomTextView) view.findViewById(R.id.tv_title);
            tv_title.setText(video.getTitle());

            moreLayout.addView(linearLayout);
        }
    }

    /**
     * All episode and similar-video taps go through here to the hosting activity.
     */
    private void openVideo(InitialDataResponse.VideoItem videoItem) {
        activity.openRelatedVideo(videoItem);
    }

    /**
     * Sends user id, video id and the response's activity id under "cli_set_favorite". Both
     * callbacks are empty, so the icon stays as toggled locally whatever the server answers.
     */
    private void markFavorite(VideoResponse videoResponse) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", AppUtils.getLoginUserId(context));
            jsonObject.put("videoid", videoResponse.getVideo().getVideoId());
            jsonObject.put("activityid", videoResponse.getActivityId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().getRetrofit().create(BranchApi.class).fetchIndex(ApiHelper.buildParams
                        (context, "cli_set_favorite", jsonObject))
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Loads the activity's current poster URL, not a URL from videoResponse, as a Bitmap so it can
     * be written to a file and attached.
     */
    private void shareVideo(final VideoResponse videoResponse) {
        // The dialog is dismissed in the bitmap callback, after the poster has been loaded and
        // saved, or when the poster fails to load, and then nothing is shared.
        progressDialog.show();
        //share video on other apps
        Glide.with(context)
                .load(activity.getPosterUrl())
                .asBitmap()
                .error(R.drawable.calvazo_icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> c) {
                        // The share count goes up only when the bitmap was saved; with a null Uri
                        // the dialog closes and no chooser opens.
                        Uri uri = saveBitmap(resource);
                        progressDialog.dismiss();
                        if (uri != null) {
                            activity.setShareCount(activity.getShareCount() + 1);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, videoResponse.getVideo().getTitle());
                            // The text is the session's default share message, the video's web URL
                            // and the session's default web URL joined with no separator.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, session.getDefaultShareMsg()
                                    + videoResponse.getVideo().getWebUrl() + session.getDefaultWebUrl());
                            Intent chooser = Intent.createChooser(shareIntent,
                                    context.getString(R.string.share_via));
                            // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is
                            // not an Activity.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooser);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Opened instead of the like or playlist action whenever the session has no login value.
     */
    private void openLogin() {
        Intent login = new Intent(context, LoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(login);
    }

    /**
     * Writes the bitmap as PNG into the app's external Pictures directory and returns a file Uri.
     * It returns null when writing throws IOException. The name is the app_name string, the
     * current time in milliseconds and ".png", so repeated shares create new files.
     */
    public Uri saveBitmap(Bitmap pictureBitmap) {
        Uri uri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name) + System.currentTimeMillis() + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
            pictureBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.close();
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Removes the last entry, which is expected to be the null added by addLoadingItem. Example:
     * size 6 removes index 5, and notifyItemRemoved gets the new size 5, the old last position.
     */
    public void removeLoadingItem() {
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
        notifyDataSetChanged();
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Appends each comment at the end and notifies its position, then forces a full rebind with
     * notifyDataSetChanged.
     */
    public void addItems(List<CommentPageResponse.Comment> newItems) {
        for (CommentPageResponse.Comment item : newItems) {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * The null entry makes getItemViewType return TYPE_LOADING for the new last row, which shows
     * the spinner layout.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Must be called after a page has been handled; until then the scroll listener will not call
     * onLoadMore again.
     */
    public void resetLoadingFlag() {
        isLoading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Position 0 is the header, null entries are the loading row
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header whatever items holds at index 0. Every other position
        // checks for null: position 3 holding a comment gives TYPE_COMMENT, and a null gives
        // TYPE_LOADING.
        return (position == 0) ? TYPE_HEADER : items.get(position) != null ? TYPE_COMMENT : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // The header re-parses the session's stored video JSON on each bind rather than
            // keeping a parsed copy.
            final VideoResponse videoResponse = ResponseParser.parseVideoResponse(session.getHeaderDetailVideo());
            // A count of 1 means the list holds only the header slot, so the no-comment text is
            // shown.
            if (getItemCount() == 1) {
                ((HeaderViewHolder) holder).noCommentText.setVisibility(View.VISIBLE);
            }
            ((HeaderViewHolder) holder).adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                // Only onAdLoaded acts: the banner shows when the price is the string "0" and is
                // hidden for any other price. The other overrides just call the base class.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (videoResponse.getVideo().getPrice().equalsIgnoreCase("0")) {
                        ((HeaderViewHolder) holder).adView.setVisibility(View.VISIBLE);
                    } else {
                        ((HeaderViewHolder) holder).adView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            ((HeaderViewHolder) holder).adView.loadAd(adRequest);

            // With no episodes the whole episode section is hidden and no rows are built.
            if (videoResponse.getVideo().getEpisodes().size() == 0) {
                ((HeaderViewHolder) holder).episodesLayout.setVisibility(View.GONE);
            } else {
                // One row per episode goes into relatedEpisodesLayout; tapping a row opens that
                // episode through openVideo.
                for (final VideoResponse.EpisodeItem episode : videoResponse.getVideo().getEpisodes()) {
                    final LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitialDataResponse.VideoItem videoItem = new InitialDataResponse.VideoItem();
                            videoItem.setVideoId(episode.getVideoId());
                            videoItem.setCdnUrl(episode.getCdnUrl());
                            videoItem.setPosterUrl(episode.getPosterUrl());
                            videoItem.setPosterLandscapeUrl(episode.getPosterLandscapeUrl());
                            videoItem.setPrioritizeYoutube(Integer.valueOf(episode.getPrioritizeYoutube()));
                            videoItem.setTitle(episode.getTitle());
                            videoItem.setName(episode.getTitle());
                            videoItem.setFranchiseId(episode.getFranchiseId());
                            videoItem.setYoutubeId(episode.getYoutubeId());
                            openVideo(videoItem);
                        }
                    });
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = layoutInflater.inflate(R.layout.item_play_eps, linearLayout);
                    CustomTextView tv = (CustomTextView) v.findViewById(R.id.tv_eps);
                    CustomImageView iv = (CustomImageView) v.findViewById(R.id.iv_play);

                    // Example: episode "5" with part 2 gives "5-B"; part 0 leaves the label as
                    // "5".
                    Integer part = Integer.valueOf(episode.getPart());
                    String episodePart = part > 0 ? "-" + toEpisodeLetter(part) : "";
                    tv.setText(episode.getEpisode() + episodePart);

                    // The current episode is found by a case-insensitive title match. Its label is
                    // hidden, the play icon is shown, and the row is made unclickable so it cannot
                    // reopen the video already playing.
                    if (videoResponse.getVideo().getTitle().equalsIgnoreCase(episode.getTitle())) {
                        tv.setVisibility(View.INVISIBLE);
                        iv.setVisibility(View.VISIBLE);
                        linearLayout.setClickable(false);
                    }

                    ((HeaderViewHolder) holder).relatedEpisodesLayout.addView(linearLayout);
                }
            }

            ((HeaderViewHolder) holder).shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(videoResponse);
                }
            });

            // The favorite field is read once, on the first bind; only the string "true", in any
            // case, counts as liked.
            if (liked == null) {
                if (videoResponse.getVideo().getFavorite().equalsIgnoreCase("true")) {
                    liked = true;
                } else {
                    liked = false;
                }
            }
            if (liked) {
                ((HeaderViewHolder) holder).likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_thumb_up_true, 0);
            } else {
                ((HeaderViewHolder) holder).likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_thumb_up_false, 0);
            }
            ((HeaderViewHolder) holder).likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty login value from the session is treated as logged out.
                    if (session.getLogin().length() == 0) {
                        openLogin();
                    } else {
                        // The icon and the liked flag flip before markFavorite is sent, so the
                        // button answers at once.
                        if (liked) {
                            ((HeaderViewHolder) holder).likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_thumb_up_false, 0);
                            liked = false;
                        } else {
                            ((HeaderViewHolder) holder).likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_thumb_up_true, 0);
                            liked = true;
                        }
                        markFavorite(videoResponse);
                    }
                }
            });
            ((HeaderViewHolder) holder).likeButton.invalidate();

            ((HeaderViewHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out tap opens login instead of calling addToPlaylist.
                    if (session.getLogin().length() == 0) {
                        openLogin();
                    } else {
                        addToPlaylist(videoResponse);
                    }
                }
            });
            ((HeaderViewHolder) holder).titleText.setText(videoResponse.getVideo().getTitle());
            ((HeaderViewHolder) holder).phText.setText(videoResponse.getVideo().getCompany()
                    + ", " + videoResponse.getVideo().getProductionYear());
            ((HeaderViewHolder) holder).categoryText.setText(videoResponse.getVideo().getCategory());

            // A price of "0" marks the video as free. For a free video the premium label is hidden
            // and the activity gets setMidrollSeekDone(true) and setYoutubeFlag(false). Any other
            // price hides the ad, disables ads in the activity, sets the YouTube flag, and lets
            // the premium button start a purchase.
            if (videoResponse.getVideo().getPrice().equalsIgnoreCase("0")) {
                ((HeaderViewHolder) holder).premiumText.setVisibility(View.GONE);
                activity.setMidrollSeekDone(true);
                activity.setYoutubeFlag(false);
            } else {
                ((HeaderViewHolder) holder).adView.setVisibility(View.GONE);
                activity.setAdsEnabled(false);
                activity.setYoutubeFlag(true);
                ((HeaderViewHolder) holder).premiumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startPurchase();
                    }
                });
                // When the server reports eligible as "true", the premium label shows the expiry
                // date in orange at 11sp. The label and button are made unclickable and midroll
                // seek is marked done. Otherwise the label shows the price with thousands
                // separators, and the premium button stays clickable.
                if (videoResponse.getVideo().getEligible().equalsIgnoreCase("true")) {
                    ((HeaderViewHolder) holder).premiumText.setText("Watch before :\n" + videoResponse.getVideo().getExpiredDate());
                    ((HeaderViewHolder) holder).premiumText.setBackgroundColor(context.getResources().getColor(R.color.orange));
                    ((HeaderViewHolder) holder).premiumText.setClickable(false);
                    ((HeaderViewHolder) holder).premiumText.setEnabled(false);
                    ((HeaderViewHolder) holder).premiumText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    ((HeaderViewHolder) holder).premiumLayout.setClickable(false);
                    activity.setMidrollSeekDone(true);
                } else {
                    ((HeaderViewHolder) holder).premiumText.setText("IDR " + AppUtils.formatWithThousandsSeparators(videoResponse.getVideo().getPrice()));
                    activity.setMidrollSeekDone(false);
                    ((HeaderViewHolder) holder).premiumLayout.setClickable(true);
                }
            }

            ((HeaderViewHolder) holder).expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HeaderViewHolder) holder).expandableLayout.a();
                }
            });

            ((HeaderViewHolder) holder).expandableLayout.setListener(new com.github.aakira.expandablelayout.b_2() {
                @Override
                public void c() {
                    AppUtils.createRotationAnimator(((HeaderViewHolder) holder).arrowView, 0f, 180f).start();
                }

                @Override
                public void d() {
                    AppUtils.createRotationAnimator(((HeaderViewHolder) holder).arrowView, 180f, 0f).start();
                }
            });

            ((HeaderViewHolder) holder).directorText.setText(videoResponse.getVideo().getDirector());
            ((HeaderViewHolder) holder).castsText.setText(videoResponse.getVideo().getCasts());
            ((HeaderViewHolder) holder).synopsisText.setText(videoResponse.getVideo().getSynopsis());

            // Similar-video tiles are appended to moreLayout on each header bind.
            addSimilarVideos(videoResponse, ((HeaderViewHolder) holder).moreLayout);
        } else if (holder instanceof CommentViewHolder) {
            // A comment row reads items at its own adapter position, since index 0 is taken by the
            // header slot.
            CommentPageResponse.Comment comment = items.get(position);
            Glide.with(context).load(comment.getAvatarUrl()).placeholder(R.drawable.ic_profile).into(((CommentViewHolder) holder).avatarImage);
            ((CommentViewHolder) holder).nameText.setText(comment.getUsername());
            ((CommentViewHolder) holder).bodyText.setText(comment.getBody());
            ((CommentViewHolder) holder).likeText.setText(comment.getLikes());
            ((CommentViewHolder) holder).dislikeText.setText(comment.getDislikes());
            ((CommentViewHolder) holder).dateText.setText(comment.getDateCreated());
            ((CommentViewHolder) holder).dateText.setText(comment.getDateCreated());
        } else {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
        // Every holder is flagged non-recyclable, so RecyclerView does not put it in the pool for
        // reuse at another position.
        holder.setIsRecyclable(false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_detail_video, parent, false);
            vh = new HeaderViewHolder(view);
        } else if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comment_detail_video, parent, false);
            vh = new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loading_loadmore_bottom, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    /**
     * Looks up the comment row's avatar, name, body, like, dislike and date views once, when the
     * holder is created.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatarImage;
        public CustomTextView nameText, bodyText, likeText, dislikeText, dateText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarImage = (CircleImageView) itemView.findViewById(R.id.iv);
            nameText = (CustomTextView) itemView.findViewById(R.id.tv_name);
            bodyText = (CustomTextView) itemView.findViewById(R.id.tv_body);
            likeText = (CustomTextView) itemView.findViewById(R.id.tv_like);
            dislikeText = (CustomTextView) itemView.findViewById(R.id.tv_dislike);
            dateText = (CustomTextView) itemView.findViewById(R.id.tv_date_create);
        }
    }

    /**
     * Holds the header's views, found once when the holder is created. onBindViewHolder fills them
     * and wires their listeners.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView noCommentText, titleText, phText, categoryText,
                premiumText, synopsisText, directorText, castsText;
        public CustomButton shareButton, likeButton, addButton;
        public LinearLayout premiumLayout, relatedEpisodesLayout, moreLayout, episodesLayout;
        public RelativeLayout expandButton;
        public PublisherAdView adView;
        public View arrowView;
        public ExpandableLinearLayout expandableLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            noCommentText = (CustomTextView) itemView.findViewById(R.id.layout_no_comment);
            titleText = (CustomTextView) itemView.findViewById(R.id.tv_title);
            phText = (CustomTextView) itemView.findViewById(R.id.tv_ph);
            categoryText = (CustomTextView) itemView.findViewById(R.id.tv_category);

            premiumLayout = (LinearLayout) itemView.findViewById(R.id.btn_premium);
            premiumText = (CustomTextView) itemView.findViewById(R.id.tv_premium);

            synopsisText = (CustomTextView) itemView.findViewById(R.id.tv_synopsis);
            directorText = (CustomTextView) itemView.findViewById(R.id.tv_director);
            castsText = (CustomTextView) itemView.findViewById(R.id.tv_casts);
            shareButton = (CustomButton) itemView.findViewById(R.id.btn_share);
            likeButton = (CustomButton) itemView.findViewById(R.id.btn_like);
            addButton = (CustomButton) itemView.findViewById(R.id.btn_add);
            adView = (PublisherAdView) itemView.findViewById(R.id.admob_player);

            arrowView = itemView.findViewById(R.id.arrow);
            expandButton = (RelativeLayout) itemView.findViewById(R.id.button);
            expandableLayout = (ExpandableLinearLayout) itemView
                    .findViewById(R.id.expandableLayout);

            relatedEpisodesLayout = (LinearLayout) itemView
                    .findViewById(R.id.ll_vid_related_and_eps);
            moreLayout = (LinearLayout) itemView.findViewById(R.id.ll_vid_more);
            episodesLayout = (LinearLayout) itemView.findViewById(R.id.ll_eps);
        }
    }

    /**
     * Holds the indeterminate progress bar shown for a null list entry.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Called from the scroll listener at most once per page, until resetLoadingFlag clears
     * isLoading.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
