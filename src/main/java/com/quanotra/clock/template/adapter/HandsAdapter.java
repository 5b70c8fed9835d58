/*
 * Feeds a RecyclerView with clock hand images, one row per hand set, plus one native ad row at a
 * configured index when a loaded ad exists. The constructor reads the clock count, the ad index
 * and the saved hands choice from preferences, then prepares the image loader and the ad. Whether
 * nativeAd is null drives the item count, the view types and the shift that maps adapter rows to
 * 0-based item indices. The selection lives in the position field; bindItem shows the marker where
 * it matches, and Reset redraws the old and new rows when it changes.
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

public class HandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Stays null unless the ad manager returns an ad that reports itself loaded.
     */
    private NativeAd nativeAd;

    /**
     * Row type keys shared by getItemViewType and onCreateViewHolder; they only need to be
     * distinct.
     */
    private static final int CLOCK = 1234;
    private static final int NATIV_AD = 4321;

    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    public HandsAdapter(Context c) {
        mContext = c;
        // Parsed from string resources, so a non-integer value fails construction with
        // NumberFormatException.
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_hands_position));

        SharedPreferences mSettings = mContext.getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        // Stored 1-based under key hands in previewHands with default "1", so a stored "4" makes
        // item 3 the selected one.
        position = Integer.parseInt(mSettings.getString("hands", "1"));
        position -= 1;

        // Called while nativeAd is still null, so the flag array gets exactly numOfClocks entries.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // No memory or disk cache, so each bind decodes the hands image anew; EXIF orientation is
        // honored.
        loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        // Last step, so onNativeLoaded's notifyDataSetChanged sees a fully built adapter.
        initNativeAd();
    }

    /**
     * Keeps the manager's ad only when isAdLoaded is true and clears the field otherwise; only the
     * kept case notifies the adapter.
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
     * Stores "1" or "0" under key ADH in the native preferences file, then redraws all rows so the
     * ad row and the larger count appear.
     */
    private void onNativeLoaded() {
        if (nativeAd != null) {
            Log.e("NATIVE", "NOT NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADH", "1").apply();
        } else {
            Log.e("NATIVE", "NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADH", "0").apply();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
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
            if (position == nativePosition) {
                // Safe to cast because only the row at nativePosition gets the NATIV_AD type while
                // an ad is set.
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
                String txt = nativeAd.getAdTitle();
                // Long titles are cut to 20 characters plus "...", e.g. a 30-character title shows
                // as 23 characters.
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
                // Clicks on the media view, the call-to-action button or the title are routed to
                // the ad through the adClick container.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);

                View nativeChoiseView = new AdChoicesView(mContext, nativeAd, true);
                if (nativeChoiseView != null) {
                    // Clears the container before adding, so a holder bound again holds a single
                    // AdChoices view.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }

            } else {
                // Rows past the ad shift back by one; with nativePosition 2, row 3 binds item 2.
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

      MyViewHolder holder = (MyViewHolder) mHolder;
       // Compares the 0-based item index with the selection field; the parameter shadows the
       // field, so this.position is required.
       if(position==this.position)
        holder.mImageViewSel.setVisibility(View.VISIBLE);
      else
        holder.mImageViewSel.setVisibility(View.GONE);

        imageLoader.displayImage("drawable://" + mContext.getResources().getIdentifier("hands_"+(position+1)+"_custom","drawable", mContext.getPackageName()), holder.mImageView, loaderDisplayOptions);
    }

    @Override
    public int getItemCount() {
        // With an ad, the list grows by one, e.g. 8 hand sets give 9 rows.
        if(nativeAd!=null)
            return numOfClocks + 1;
        else
            return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        if(nativeAd!=null)
        {
            // Only the configured index becomes the ad row; all others are clock rows.
            return ((position == nativePosition) ? NATIV_AD : CLOCK);
        }
        else
            return CLOCK;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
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

    /**
     * Per-row selection flags and the 0-based saved index, both written by Init; bindItem reads
     * the position field instead.
     */
    private boolean[] array;
    int numOfClocks = 0;
   int pos = 0;
 int nativePosition = 0;

  int position = 0;
    /**
     * Resets every flag, then marks the saved hands item; a stored value below 1 or above the
     * array length throws ArrayIndexOutOfBoundsException.
     */
    public void Init()
    {
         if(nativeAd!=null)
            array = new boolean[numOfClocks + 1];
         else
            array = new boolean[numOfClocks];
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        SharedPreferences mSettings = mContext.getSharedPreferences("previewHands", Context.MODE_PRIVATE);
        pos = Integer.parseInt(mSettings.getString("hands", "1"));
        pos-=1;
        array[pos] = true;
        notifyDataSetChanged();
    }

    /**
     * Takes a 0-based item index. With an ad, each index maps to row index plus one at or after
     * nativePosition, e.g. nativePosition 2 and item 2 refresh row 3. The old row is refreshed
     * first and the new one after the field changes, so the marker moves between them.
     */
    public void Reset(int pos)
    {
        if(nativeAd!=null)
        {
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
            this.position = pos;
            if(this.position < nativePosition)
                notifyItemChanged(this.position);
            else
                notifyItemChanged(this.position+1);
        }
        else
        {
            // Without an ad, rows and items share indices; position here is the field, since the
            // parameter is pos.
            notifyItemChanged(position);
            this.position = pos;
            notifyItemChanged(this.position);
        }
    }
}
