/*
 * Feeds a RecyclerView with preset clock faces, one row per clock, plus one native ad row at a
 * configured index while a loaded ad exists. Selection is a boolean flag per item: Init marks the
 * saved clock, Reset moves the mark, and bindItem shows a selector image where a flag is true.
 * Rows at or after the ad index map to the item one lower, as in the other adapters. Face and
 * selector images are decoded with BitmapFactory during each bind, not through the image loader
 * set up in the constructor.
 */
package com.quanotra.clock.template.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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

public class PredefinedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Null unless initNativeAd found a loaded ad; its value decides the row count, the view types
     * and the row-to-item shift.
     */
    NativeAd nativeAd;

    private static final int CLOCK = 1234;
    private static final int NATIV_AD = 4321;

    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;
    ImageLoader imageLoader;

    public PredefinedAdapter(Context c) {
        mContext = c;
        // Both values are parsed from string resources, so a non-numeric entry throws
        // NumberFormatException.
        nativePosition = Integer.parseInt(mContext.getString(R.string.native_predefined_position));
        numOfClocks = Integer.parseInt(mContext.getString(R.string.clock_num));
        // Runs before initNativeAd, so nativeAd is null and array gets one flag per clock, indexed
        // by the same 0-based item index that bindItem receives.
        Init();
        loaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).build();
        // Caching is disabled in these loader options; bindItem itself decodes with BitmapFactory.
        loaderDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
        initNativeAd();
    }

    /**
     * Keeps the manager's ad only if isAdLoaded is true and clears it otherwise; only the kept
     * case reaches notifyDataSetChanged.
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
     * Stores "1" or "0" under key ADP in the native preferences file, then redraws every row.
     */
    private void onNativeLoaded() {
        if (nativeAd != null) {
            Log.e("NATIVE", "NOT NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADP", "1").apply();
        } else {
            Log.e("NATIVE", "NULL");
            SharedPreferences mSettings = mContext.getSharedPreferences("native", Context.MODE_PRIVATE);
            mSettings.edit().putString("ADP", "0").apply();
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
            // The ad row is refilled from the ad on each bind.
            if (position == nativePosition) {
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
                String txt = nativeAd.getAdTitle();
                // Titles over 20 characters become the first 20 plus "...", e.g. 25 characters
                // shrink to 23.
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
                // The media view, button and title are registered as clickable inside the adClick
                // container.
                nativeAd.registerViewForInteraction(viewHolderAd.adClick, clickableViews);

                View nativeChoiseView = new AdChoicesView(mContext, nativeAd, true);
                if (nativeChoiseView != null) {
                    // Removing old children first keeps one AdChoices view in a holder that is
                    // bound again.
                    viewHolderAd.adChoise.removeAllViews();
                    viewHolderAd.adChoise.addView(nativeChoiseView);
                }
            } else {
                // With nativePosition 4, row 3 shows item 3 and row 5 shows item 4.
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
        MyViewHolder holder = (MyViewHolder)mHolder;
       // The flag for this item decides the selector: the select_small bitmap when set, and no
       // image when clear.
       if (array[position])
        {
            holder.mImageViewSel.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.select_small));
        }
        else
        {
            holder.mImageViewSel.setImageBitmap(null);
        }

        // Decodes the drawable clock_N_circle, N being the 1-based number, so item 0 shows
        // clock_1_circle.
        holder.mImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("clock_"+(position+1)+"_circle","drawable", mContext.getPackageName())));
    }

    @Override
    public int getItemCount() {
        // One extra row when the ad is present, e.g. 12 clocks give 13 rows.
        if(nativeAd!=null)
            return numOfClocks + 1;
        else
            return numOfClocks;
    }

    @Override
    public int getItemViewType(int position) {
        if(nativeAd!=null)
            return ((position == nativePosition) ? NATIV_AD : CLOCK);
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
     * One flag per clock item plus the 0-based index of the marked one; Init and Reset keep
     * exactly one flag set.
     */
    private boolean[] array;
    int numOfClocks = 0;
    int pos = 0;
    int  nativePosition = 0;
    /**
     * position is a 0-based item index into array, not an adapter row.
     */
    public void Reset(int position)
    {

        // Re-selecting the marked item only makes sure its flag is set and skips the redraw.
        if(pos==position)
        {
            if (array[position]==false) {
                array[position] = true;
            }
        }
        else
        {
            // A new choice clears every flag, marks the new item, records it in pos and redraws
            // the whole list, ad row included.
            for (int i = 0; i < array.length; i++)
                array[i] = false;
            array[position] = true;
            pos = position;
            notifyDataSetChanged();
        }
    }
    /**
     * Clears every flag and marks the clock saved 1-based under pClock in predefinedClock; the
     * default "1" selects item 0.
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
        SharedPreferences mSettings = mContext.getSharedPreferences("predefinedClock", Context.MODE_PRIVATE);
        pos = Integer.parseInt(mSettings.getString("pClock", "1"));
        pos -= 1;
        // A saved number outside 1 to the array length throws ArrayIndexOutOfBoundsException here.
        array[pos] = true;
        notifyDataSetChanged();
    }
}
