/*
 * Feeds a RecyclerView with background images, one row per clock background, plus one extra native
 * ad row at a configured index when a loaded ad is available. The constructor reads the clock
 * count, the ad index and the saved selection, sets up the shared image loader, then asks the ad
 * manager for an ad. Every count, view type and bind afterwards branches on whether nativeAd is
 * non-null. Item indices are 0-based, and rows at or after the ad index are shifted by one;
 * onBindViewHolder and Reset both apply that same mapping. Reset moves the selection marker by
 * redrawing only the old and new rows.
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

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Null unless initNativeAd found an ad that reports itself loaded; whether it is null decides
     * the item count, the view types and the row-to-item shift.
     */
    private NativeAd nativeAd;

    /**
     * View type keys returned by getItemViewType and checked in onCreateViewHolder; all that
     * matters is that the two values differ.
     */
    private static final int CLOCK = 1234;
    private static final int NATIV_AD = 4321;

    private DisplayImageOptions loaderDisplayOptions;
    private ImageLoader imageLoader;

    public BackgroundAdapter(Context c) {
        mContext = c;
        // Both values come from string resources parsed as integers, so a non-numeric resource
        // throws NumberFormatException at construction.
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_bg_position));

        SharedPreferences mSettings = mContext.getSharedPreferences("previewBG", Context.MODE_PRIVATE);
        // The saved background is stored 1-based as a string with default "1"; subtracting one
        // gives the 0-based item index that bindItem compares against, e.g. a stored "3" selects
        // item 2, which shows watch_bg_3.
        position = Integer.parseInt(mSettings.getString("BG", "1"));
        position -= 1;
        // Init runs before initNativeAd, so nativeAd is still null here and Init sizes its flags
        // to numOfClocks.
        Init();
        ImageLoaderConfiguration loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // Memory and disk caching are off, so every bind decodes the drawable again; EXIF
        // orientation is respected.
        loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Runs last, so all fields are set before onNativeLoaded calls notifyDataSetChanged.
        initNativeAd();

    }

    /**
     * Takes the current ad from the ad manager singleton and keeps it only if isAdLoaded is true;
     * otherwise the field is cleared. Only the loaded path notifies the adapter, through
     * onNativeLoaded.
     */
    public void initNativeAd() {
        if (WebelinxAdManager.getInstance() != null) {
            nativeAd = WebelinxAdManager.getInstance().getNativeAd();
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                onNativeLoaded();
            } else {
                nativeAd = null;
            }
        } else {
            nativeAd = null;
        }
    }

    /**
     * Writes "1" or "0" under key ADB in the private preferences file named native, then refreshes
     * every row so the extra ad row and the new count take effect.
     */
    private void onNativeLoaded() {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            Log.e("NATIVE", "NOT NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADB", "1").apply();
        } else {
            Log.e("NATIVE", "NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADB", "0").apply();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        // The type comes from getItemViewType, so an ad holder is created only for the ad index
        // while an ad exists.
        if (viewType == NATIV_AD) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            holder = new ViewHolderAd(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.predefined_item, parent, false);
            holder = new MyViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (nativeAd != null) {
            Log.e("TAG", "NAT");
            // The ad row refills its holder from the ad on every bind.
            if (position == nativePosition) {
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
                String txt = nativeAd.getAdTitle();
                // Titles longer than 20 characters keep their first 20 plus "...", e.g. a
                // 27-character title becomes 23 characters.
                if (txt != null && txt.length() > 20) {
                    txt = txt.substring(0, 20) + "...";
                }
                viewHolderAd.adTitle.setText(txt);
                viewHolderAd.mediaView.setNativeAd(nativeAd);
                viewHolderAd.adButton.setText(nativeAd.getAdCallToAction());

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(viewHolderAd.mediaView);
                clickableViews.add(viewHolderAd.adButton);
                clickableViews.add(viewHolderAd.adTitle);
                // The media view, the button and the title are the clickable parts, registered
                // against the adClick container.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);

                View nativeChoiseView = new AdChoicesView(mContext, nativeAd,true);
                if (nativeChoiseView != null) {
                    // Any earlier AdChoices view is removed first, so a holder that is bound again
                    // does not collect duplicates.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }

            } else {
                // Rows before the ad map straight to items, and rows after it subtract one; with
                // nativePosition 3, row 2 shows item 2 and row 4 shows item 3.
                if (position < nativePosition)
                    bindItem(position, holder);
                else
                    bindItem(position - 1, holder);
            }
        } else {
            Log.e("TAG", "NO NAT");
            bindItem(position, holder);
        }
    }

    private void bindItem(int position, RecyclerView.ViewHolder mHolder) {
        // The cast holds because getItemViewType returns CLOCK for every row except the ad row.
        final MyViewHolder holder = (MyViewHolder)mHolder;
       // The parameter shadows the selection field, hence the qualified access; only the row whose
       // item index equals the saved selection shows the marker.
       if(position==BackgroundAdapter.this.position)
        {
            holder.mImageViewSel.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mImageViewSel.setVisibility(View.GONE);
        }
        imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier("watch_bg_"+(position+1),"drawable", mContext.getPackageName()), holder.mImageView, loaderDisplayOptions);


    }

    @Override
    public int getItemCount() {
        // One extra row for the ad, e.g. 10 clocks give 11 rows.
        if(nativeAd!=null)
            return numOfClocks + 1;
        else
            return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        if(nativeAd!=null)
        {
            return ((position == nativePosition) ? NATIV_AD : CLOCK);
        }
        else
            return CLOCK;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImageView;
        ImageView mImageViewSel;

        MyViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imgListItemPredefined);
            mImageViewSel = itemView.findViewById(R.id.imgListItemPredefinedSelector);
        }
    }

    private class ViewHolderAd extends RecyclerView.ViewHolder {

        TextView adTitle;
        TextView adButton;
        RelativeLayout adClick;
        MediaView mediaView;
        RelativeLayout adChoise;

        ViewHolderAd(View itemView) {
            super(itemView);
            adClick = itemView.findViewById(R.id.nativeAdClick);
            adTitle = itemView.findViewById(R.id.txtNativTitle);
            mediaView = itemView.findViewById(R.id.nativeMediaView);
            adButton = itemView.findViewById(R.id.btnCTA);
            adChoise = itemView.findViewById(R.id.linearAdChoices);

        }
    }

    @Override
    public void onViewDetachedFromWindow (RecyclerView.ViewHolder holder){
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on a row when it leaves the window, before the holder
        // is reused.
        holder.itemView.clearAnimation();
    }


    private int numOfClocks = 0;
    private int nativePosition = 0;
    /**
     * The selected 0-based item index, not an adapter row; bindItem and Reset read it.
     */
    private int position = 0;
    /**
     * Clears a flag per row and marks the saved item; a stored value outside 1 to the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    private void Init()
    {
        boolean[] array;
        if(nativeAd!=null)
            array = new boolean[numOfClocks + 1];
        else
            array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        SharedPreferences mSettings = mContext.getSharedPreferences("previewBG", Context.MODE_PRIVATE);
        int pos = Integer.parseInt(mSettings.getString("BG", "1"));
        pos-=1;
        array[pos] = true;
        notifyDataSetChanged();
    }

    /**
     * pos is a 0-based item index. With an ad, an item index becomes its adapter row by adding one
     * at or after nativePosition, e.g. nativePosition 3 and item 5 refresh row 6. The old row is
     * refreshed before the field changes and the new one after it, so one loses the marker and the
     * other gains it.
     */
    public void Reset(int pos)
    {
        if(nativeAd!=null)
        {
            if (this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position + 1);
            this.position = pos;
            if (this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position + 1);
        }
        else
        {
            // Without an ad, item index and adapter row are the same, so the field is used
            // directly.
            notifyItemChanged(position);
            this.position = pos;
            notifyItemChanged(this.position);
        }
    }
}
