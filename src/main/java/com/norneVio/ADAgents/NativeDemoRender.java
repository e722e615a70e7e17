/*
 * Renders one native ad into a view inflated from the native_ad layout: createView gives the empty
 * view, and renderAdView fills the title and description from the ad and wires the close control.
 * The title and description are gathered as the ad's click targets for the caller to register. A
 * tap on close logs the request's code and then calls the close callback if one is set, so
 * setAdParam must have run before that tap or the log line throws.
 */
package com.norneVio.ADAgents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.anythink.sdk.R;
import com.libVigame.VigameLog;
import com.norneVio.ADParam;

import java.util.ArrayList;
import java.util.List;

import unnamed.NativeAdRenderer;
import unnamed.TopOnNativeAd;

/**
 * Draws a native ad from layout native_ad: its title, its description and a close control.
 */
public class NativeDemoRender implements NativeAdRenderer
{
    private static final String TAG = "NativeDemoRender";
    private final Context mContext;
    /**
     * Refilled on each renderAdView, so it only holds the views of the last rendered ad.
     */
    private final List<View> mClickViews = new ArrayList<>();
    private ADParam mAdParam;
    private OnCloseCallback mCallBack;

    public NativeDemoRender(Context context)
    {
        mContext = context;
    }

    public void setAdParam(ADParam adParam)
    {
        mAdParam = adParam;
    }

    public void setCallBack(OnCloseCallback callBack)
    {
        mCallBack = callBack;
    }

    /**
     * The views a tap on counts as an ad click: the title and the description.
     */
    public List<View> getClickView()
    {
        // Returns the live list, not a copy, so its contents change when the next ad is rendered.
        return mClickViews;
    }

    @Override
    public View createView(Context context)
    {
        // The context argument is ignored in favour of the one given at construction; the null
        // parent means the caller supplies layout params when it adds the view.
        return LayoutInflater.from(mContext).inflate(R.layout.native_ad, null);
    }

    @Override
    public void renderAdView(View view, TopOnNativeAd ad)
    {
        TextView title = view.findViewById(R.id.native_title);
        TextView desc = view.findViewById(R.id.native_desc);
        title.setText(ad.getTitle());
        desc.setText(ad.getDescription());
        // Cleared first so a second render does not leave the previous ad's views counted as click
        // targets.
        mClickViews.clear();
        mClickViews.add(title);
        mClickViews.add(desc);
        view.findViewById(R.id.native_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VigameLog.i(TAG, "close native ad " + mAdParam.getCode());
                if (mCallBack != null)
                {
                    mCallBack.onClose();
                }
            }
        });
    }

    public interface OnCloseCallback
    {
        void onClose();
    }
}
