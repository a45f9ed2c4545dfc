/*
 * Feeds a RecyclerView of search results in which a null entry in the list stands for a spinner
 * row at the end. The constructor attaches a scroll listener that calls the LoadMoreListener when
 * the last visible position comes within threshold of the end, then sets loading so it stays quiet
 * until resetLoading is called. showLoadingItem and removeLoadingItem append and drop the trailing
 * entry, and addItems appends fetched results. Tapping a result copies it into an
 * InitialDataResponse.VideoItem, starts EasyPlayerActivity with extras built from it, and finishes
 * the search activity.
 */
package com.calvazo.id.app.calvazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.calvazo.id.app.calvazo.R;
import com.calvazo.id.app.calvazo.activity.EasyPlayerActivity;
import com.calvazo.id.app.calvazo.activity.SearchActivity;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.api.VideoPageResponse;
import com.calvazo.id.app.calvazo.custom.CustomExpandableTextView;
import com.calvazo.id.app.calvazo.custom.CustomImageView;
import com.calvazo.id.app.calvazo.custom.CustomTextView;
import com.calvazo.id.app.calvazo.custom.LoadingDialog;
import com.calvazo.id.app.calvazo.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Written only by the scroll listener on each scroll event and read straight away for the
     * load-more check.
     */
    private int lastVisiblePosition, itemCount;
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        public CustomImageView thumbnail;
        public CustomTextView titleView;
        public CustomTextView infoView;
        public CustomExpandableTextView synopsisView;
        public CustomTextView labelView1;
        public CustomTextView labelView2;
        public CustomTextView labelView3;
        public CustomTextView labelView4;
        public CustomTextView labelView5;
        public CustomTextView viewMoreView;
        public LinearLayout container;

        public ResultViewHolder(View v) {
            super(v);
            container = (LinearLayout) v.findViewById(R.id.rp);
            thumbnail = (CustomImageView) v.findViewById(R.id.iv);
            titleView = (CustomTextView) v.findViewById(R.id.tv_title);
            viewMoreView=(CustomTextView) v.findViewById(R.id.tv_viewmore);
            synopsisView =  (CustomExpandableTextView) v.findViewById(R.id.tv_synopsis);
            infoView = (CustomTextView) v.findViewById(R.id.tv_ph);
            labelView1 = (CustomTextView) v.findViewById(R.id.tv_label1);
            labelView2 = (CustomTextView) v.findViewById(R.id.tv_label2);
            labelView3 = (CustomTextView) v.findViewById(R.id.tv_label3);
            labelView4 = (CustomTextView) v.findViewById(R.id.tv_label4);
            labelView5 = (CustomTextView) v.findViewById(R.id.tv_label5);
        }
    }
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LoadMoreViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
    /**
     * getItemViewType maps a non-null entry to this type and a null entry to TYPE_LOADING, and
     * onCreateViewHolder picks the layout from it.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 0;
    /**
     * How close to the end the last visible row must get before load-more fires: with 20 items,
     * last visible position 18 gives 20 <= 20 and fires, while position 17 gives 20 <= 19 and does
     * not.
     */
    private int threshold = 2;
    private LoadingDialog loadingDialog;
    private List<VideoPageResponse.FeaturedVideo> items;
    private RecyclerView recyclerView;
    private Context context;
    private SearchActivity activity;
    /**
     * Set true when load-more fires and cleared only by resetLoading, so further scrolling cannot
     * start a second load in between.
     */
    private boolean loading;
    private LoadMoreListener loadMoreListener;

    public interface LoadMoreListener {
        void onLoadMore();
    }
    /**
     * The given list is kept by reference, not copied, so adding and removing here changes the
     * caller's list too; a null list is replaced by an empty LinkedList.
     */
    public SearchResultAdapter(Context context, List<VideoPageResponse.FeaturedVideo> items, RecyclerView rv, SearchActivity activity) {
        this.context = context;
        this.recyclerView=rv;
        loadingDialog = new LoadingDialog(context);
        this.activity=activity;
        if (items == null)
            this.items = new LinkedList();
        else
            this.items = items;

        // Only a LinearLayoutManager gets the scroll listener; with any other layout manager
        // load-more never fires.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // loading is set even when no listener is registered, so a listener set
                    // afterwards only hears of the next trigger once resetLoading has run.
                    if (!loading && itemCount <= (lastVisiblePosition + threshold)) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });

        }
    }
    /**
     * The poster extra is the portrait URL when it is non-empty, else the landscape URL; the url
     * extra is the YouTube id when non-empty, else the CDN URL together with isYoutube=false.
     */
    private void playVideo(InitialDataResponse.VideoItem item){
        String poster;
        if(item.getPosterUrl().length()>0){
            poster = item.getPosterUrl();
        }else{
            poster = item.getPosterLandscapeUrl();
        }

        Intent intent = new Intent(context, EasyPlayerActivity.class);
        if(item.getYoutubeId().length()>0){
            intent.putExtra("url", item.getYoutubeId());
        }else{
            intent.putExtra("url", item.getCdnUrl());
            intent.putExtra("isYoutube", false);
        }
        intent.putExtra("videoId", item.getVideoId());
        intent.putExtra("poster", poster);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * Drops the last entry, whatever it holds, and does nothing on an empty list; after the
     * removal, size() equals the index the entry had, which is the position reported as removed.
     */
    public void removeLoadingItem(){
        if (items != null && items.size() > 0) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
            notifyDataSetChanged();
        }
    }
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
    /**
     * Each new item is appended and reported as inserted at the new last index, then a full
     * data-set refresh follows.
     */
    public void addItems(List<VideoPageResponse.FeaturedVideo> newItems) {
        for (VideoPageResponse.FeaturedVideo newItem : newItems) {
            items.add(newItem);
            notifyItemInserted(items.size() - 1);
        }
        notifyDataSetChanged();
    }
    /**
     * Appending null makes the last row a TYPE_LOADING spinner row.
     */
    public void showLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
        notifyDataSetChanged();
    }
    /**
     * Re-arms the scroll trigger; until it is called, onLoadMore is not called again.
     */
    public void resetLoading() {
        this.loading = false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultViewHolder) {
            // Marking the holder non-recyclable makes RecyclerView discard it instead of rebinding
            // it for another position, so labels hidden here do not carry over to a different
            // result.
            holder.setIsRecyclable(false);
            final VideoPageResponse.FeaturedVideo item = items.get(position);
            final String posterUrl = item.getPosterUrl();
            final int width = AppUtils.getSixthScreenWidth(context);
            final int height = AppUtils.getTwoThirdsWidth(context);
            final CustomImageView thumbnail = ((ResultViewHolder) holder).thumbnail;
            // The image is sized from AppUtils. A failed load shows the placeholder at the same
            // size. A successful load loads posterUrl again into the thumbnail at that size.
            Glide.with(context).load(posterUrl).override(width, height).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget(thumbnail) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // fall back to the placeholder image
                    Glide.with(context).load(R.drawable.calvazo_icon_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).into(thumbnail);
                }
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    Glide.with(context).load(posterUrl).diskCacheStrategy(DiskCacheStrategy.ALL).override(width, height).into(thumbnail);
                }
            });


            CustomTextView label1 = ((ResultViewHolder) holder).labelView1;
            CustomTextView label2 = ((ResultViewHolder) holder).labelView2;
            CustomTextView label3 = ((ResultViewHolder) holder).labelView3;
            CustomTextView label4 = ((ResultViewHolder) holder).labelView4;
            CustomTextView label5= ((ResultViewHolder) holder).labelView5;
            // Each genre label is hidden when its genre is empty; otherwise it shows the genre
            // text on the green_focus background.
            if(item.getGenre1().equalsIgnoreCase("")){
                label1.setVisibility(View.GONE);
            }else{
                label1.setText(item.getGenre1());
                label1.setBackgroundResource(R.color.green_focus);
            }
            if(item.getGenre2().equalsIgnoreCase("")){
                label2.setVisibility(View.GONE);
            }else{
                label2.setText(item.getGenre2());
                label2.setBackgroundResource(R.color.green_focus);
            }
            if(item.getGenre3().equalsIgnoreCase("")){
                label3.setVisibility(View.GONE);
            }else{
                label3.setText(item.getGenre3());
                label3.setBackgroundResource(R.color.green_focus);
            }
            if(item.getGenre4().equalsIgnoreCase("")){
                label4.setVisibility(View.GONE);
            }else{
                label4.setText(item.getGenre4());
                label4.setBackgroundResource(R.color.green_focus);
            }
            if(item.getGenre5().equalsIgnoreCase("")){
                label5.setVisibility(View.GONE);
            }else{
                label5.setText(item.getGenre5());
                label5.setBackgroundResource(R.color.green_focus);
            }

            ((ResultViewHolder) holder).titleView.setText(item.getName());
            final CustomExpandableTextView synopsis = ((ResultViewHolder) holder).synopsisView;
            synopsis.setInterpolator(new OvershootInterpolator());
            synopsis.setText(item.getSynopsis());
            // The link starts as view_more; after each tap it reads view_more when isExpanded()
            // reports true and view_less otherwise.
            final CustomTextView viewMore = ((ResultViewHolder) holder).viewMoreView;
            viewMore.setText(context.getString(R.string.view_more));
            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synopsis.toggle();
                    viewMore.setText(synopsis.isExpanded() ? R.string.view_more : R.string.view_less);
                }
            });
            ((ResultViewHolder) holder).infoView.setText(item.getCompany());
            ((ResultViewHolder) holder).container.setOnClickListener(new View.OnClickListener (){
                @Override
                public void onClick(View view) {
                    // Copies the playback fields from the FeaturedVideo into a VideoItem, with
                    // name used for both title and name, prioritizeYoutube fixed at 0 and
                    // franchiseId empty.
                    InitialDataResponse.VideoItem videoItem=new InitialDataResponse.VideoItem();
                    videoItem.setVideoId(item.getVideoId());
                    videoItem.setCdnUrl(item.getCdnUrl());
                    videoItem.setPosterUrl(item.getPosterUrl());
                    videoItem.setPosterLandscapeUrl(item.getPosterLandscapeUrl());
                    videoItem.setPrioritizeYoutube(0);
                    videoItem.setTitle(item.getName());
                    videoItem.setName(item.getName());
                    videoItem.setFranchiseId("");
                    videoItem.setYoutubeId(item.getYoutubeId());
                    playVideo(videoItem);
                }
            });
        } else {
            ((LoadMoreViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * TYPE_ITEM inflates item_search into a ResultViewHolder, and any other type inflates the
     * load-more spinner layout into a LoadMoreViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
            viewHolder = new ResultViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_loadmore_bottom, parent, false);
            viewHolder = new LoadMoreViewHolder(v);
        }

        return viewHolder;
    }
}
