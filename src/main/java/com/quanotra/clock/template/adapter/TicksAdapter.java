/*
 * Fills a RecyclerView with clock-tick preview images, one row per count from the clock_num string
 * resource, and marks the row whose 1-based index is saved under "ticks" in the "previewTicks"
 * preferences. When the ad manager supplies a Facebook native ad that has finished loading, one
 * extra row is inserted at the index from native_ticks_position. getItemCount, getItemViewType,
 * onBindViewHolder and Reset all shift clock indexes at or past that slot by one, so they must
 * keep agreeing on nativeAd and nativePosition. Images load through the shared Universal Image
 * Loader singleton with memory and disk caching off.
 */
package com.quanotra.clock.template.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.quanotra.clock.template.Manager.WebelinxAdManager;
import com.quanotra.clock.template.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class TicksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * One flag per row, set true only at the saved selection; sized and filled in Init.
     */
    private boolean[] array;

    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    /**
     * Count of clock rows parsed from a string resource; a non-numeric value throws
     * NumberFormatException in the constructor.
     */
    int numOfClocks=0;
    /**
     * Zero-based saved selection as read by Init.
     */
    int pos=0;

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; they only
     * need to differ.
     */
    private static final int CLOCK=1234;
    private static final int NATIV_AD=4321;

    /**
     * Null unless a loaded ad was obtained; whether it is null decides if the ad row exists at
     * all.
     */
    NativeAd nativeAd;
    /**
     * Zero-based index of the selected clock, not an adapter position; a stored "3" becomes 2.
     */
    int position=0;
    /**
     * Adapter position at which the ad row appears when an ad is present.
     */
    int nativePosition=0;

    public TicksAdapter(Context c ) {

        mContext = c;

        numOfClocks=Integer.parseInt(mContext.getString(R.string.clock_num));

        SharedPreferences prefs=mContext.getSharedPreferences("previewTicks",Context.MODE_PRIVATE);
        // The preference holds a 1-based number as a string; the default "1" gives position 0.
        position=Integer.parseInt(prefs.getString("ticks","1"));
        position=position-1;
        nativePosition=Integer.parseInt(mContext.getString(R.string.native_ticks_position));

        // Init runs before initNativeAd, so nativeAd is still null here and the flag array gets
        // numOfClocks slots.
        Init();

        loaderConfiguration=new ImageLoaderConfiguration
                .Builder(mContext)
                .build();

        loaderDisplayOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        // The process-wide ImageLoader must be initialised before bindItem calls displayImage.
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader=ImageLoader.getInstance();

        // Runs last so that, if an ad is ready, notifyDataSetChanged fires only after every field
        // the bind methods read has been set.
        initNativeAd();
    }

    /**
     * Keeps the manager's shared ad only if it has finished loading; otherwise nativeAd is cleared
     * and the adapter shows clocks only. Calling it again later can add the ad row.
     */
    public void initNativeAd(){
        if(WebelinxAdManager.getInstance()!=null) {
            nativeAd = WebelinxAdManager.getInstance().getNativeAd();
            if(nativeAd!=null && nativeAd.isAdLoaded()){
                onNativeLoaded();
            }
            else{
                nativeAd=null;
            }
        }
        else {
            nativeAd = null;
        }

    }

    /**
     * Records in the "native" preferences under key "ADT" whether an ad is shown ("1" or "0"),
     * then redraws every row because the item count and positions shift with the ad.
     */
    private void onNativeLoaded(){
        if(nativeAd!=null && nativeAd.isAdLoaded()) {
            Log.e("NATIVE","NOT NULL");
            SharedPreferences prefs=mContext.getSharedPreferences("native",Context.MODE_PRIVATE);
            prefs.edit().putString("ADT","1").apply();
        }
        else{
            Log.e("NATIVE","NULL");
            SharedPreferences prefs=mContext.getSharedPreferences("native",Context.MODE_PRIVATE);
            prefs.edit().putString("ADT","0").apply();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View adView;
        RecyclerView.ViewHolder vh;

        // The ad row uses the native_ad layout; every other view type uses the clock item layout.
        if(viewType==NATIV_AD){
            adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            vh=new ViewHolderAd(adView);

        }
        else {
            adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
            vh=new MyViewHolder(adView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(nativeAd!=null) {
            Log.e("TAG","NAT");
            if (position == nativePosition) {
                ViewHolderAd viewHolderAd=(ViewHolderAd) holder;

                // Titles longer than 20 characters are cut to their first 20 plus "...", so a
                // 25-character title shows as 23 characters; a null title is passed through as is.
                String txt = nativeAd.getAdTitle();
                if(txt!=null) {
                    if (txt.length() > 20) {
                        txt = txt.substring(0, 20) + "...";
                    }
                }
                viewHolderAd.adTitle.setText(txt);
                viewHolderAd.mediaView.setNativeAd(nativeAd);
                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                // Clicks on the media, button and title are routed to the ad by registering them
                // against the container.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(viewHolderAd.mediaView);
                clickableViews.add(viewHolderAd.adButton);
                clickableViews.add(viewHolderAd.adTitle);

                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);

                // The AdChoices view is rebuilt on each bind and replaces whatever the container
                // held, so a recycled holder never shows two.
                View view= new AdChoicesView(mContext, nativeAd, true);
                if(view!=null) {
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(view);
                }
            } else {
                // Items after the ad slot are shifted by one
                if(position<nativePosition) {
                    bindItem(position, holder);
                }
                else {
                    // With the ad at 2, adapter position 4 binds clock index 3.
                    bindItem(position-1, holder);
                }

            }
        }
        else{
            Log.e("TAG","NO NAT");
            bindItem(position, holder);
        }

    }

    /**
     * Takes a zero-based clock index, shows the selector overlay only for the saved selection, and
     * loads the drawable named ticks_c plus the 1-based index, so index 3 loads ticks_c4.
     */
    private void bindItem(int position,RecyclerView.ViewHolder mHolder){
        MyViewHolder holder=(MyViewHolder) mHolder;
        if(position==this.position){
            holder.mImageViewSel.setVisibility(View.VISIBLE);
        }
        else{
            holder.mImageViewSel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("drawable://"+mContext.getResources().getIdentifier("ticks_c"+(position+1),"drawable",mContext.getPackageName()),holder.mImageView,loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // One extra row when an ad is present.
        return nativeAd!=null ? (numOfClocks+1) : (numOfClocks);
    }

    @Override
    public int getItemViewType(int position) {
        return nativeAd!=null && position==nativePosition ? NATIV_AD : CLOCK;
    }

    /**
     * Moves the selection to zero-based clock index pos, refreshing the old row and then the new
     * one; with an ad, indexes at or past nativePosition map to adapter position index + 1, so
     * index 3 with the ad at 2 refreshes position 4.
     */
    public void Reset(int pos) {
        if(nativeAd!=null) {
            if (position< nativePosition) {
                notifyItemChanged(position);
            } else {
                notifyItemChanged(position+1);
            }
            // Must change between the two notifications, so the first redraws the old row without
            // its overlay and the second the new row with it.
            position = pos;
            if (position < nativePosition) {
                notifyItemChanged(position);
            } else {
                notifyItemChanged(position+1);
            }
        }
        else{
            notifyItemChanged(position);
            position=pos;
            notifyItemChanged(position);
        }
    }

    /**
     * Rebuilds the per-row flags from the stored selection; the stored number must lie between 1
     * and the array length, or the array index throws.
     */
    private void Init(){
        if(nativeAd!=null) {
            array = new boolean[numOfClocks + 1];
        }
        else{
            array = new boolean[numOfClocks];
        }
        for(int i=0;i<array.length;i++){
            array[i]=false;
        }
        SharedPreferences prefs=mContext.getSharedPreferences("previewTicks",Context.MODE_PRIVATE);
        pos=Integer.parseInt(prefs.getString("ticks","1"));
        pos=pos-1;
        array[pos]=true;
        notifyDataSetChanged();
    }

    /**
     * Holder for a clock row: the preview image and the selection overlay shown over it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView =  itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel =  itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }

    }

    /**
     * Holder for the ad row; its fields are the native_ad views that onBindViewHolder fills and
     * registers for clicks.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        RelativeLayout adClick;
        TextView adTitle;
        MediaView mediaView;
        TextView adButton;
        RelativeLayout adChoise;

        ViewHolderAd(View itemView) {
            super(itemView);
            adClick = itemView.findViewById(R.id.nativeAdClick);
            adTitle = itemView.findViewById(R.id.txtNativTitle);
            mediaView = itemView.findViewById(R.id.nativeMediaView);
            adButton=itemView.findViewById(R.id.btnCTA);
            adChoise=itemView.findViewById(R.id.linearAdChoices);
        }
    }
}
