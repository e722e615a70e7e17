package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AdError;
import unnamed.AdInfo;
import unnamed.AdViews;
import unnamed.BannerAdListener;
import unnamed.TopOnSdk;

/**
 * Stand-in for the ad SDK's banner view: loadAd() fills or fails later on the main looper; on fill
 * a tappable view goes inside it, then loaded and show are reported. After destroy() nothing more
 * is reported.
 */
public class ATBannerView extends FrameLayout
{
    private String mUnitId;
    private BannerAdListener mListener;
    private boolean mDestroyed;

    public ATBannerView(Context context)
    {
        super(context);
    }

    public void setUnitId(String unitId)
    {
        mUnitId = unitId;
    }

    public void setBannerAdListener(BannerAdListener listener)
    {
        mListener = listener;
    }

    /**
     * Unlike the SDK's banner, this one never refreshes itself, so the auto-refresh callbacks and
     * close are never called; show is reported right after loaded, a fixed delay after the call.
     */
    public void loadAd()
    {
        final AdError error = TopOnSdk.checkRequest(mUnitId);
        final AdInfo info = TopOnSdk.getAdInfo(mUnitId);
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mDestroyed)
                {
                    return;
                }
                if (error != null)
                {
                    mListener.onBannerFailed(error);
                    return;
                }
                addView(AdViews.label(getContext(), "Banner " + mUnitId, 0xFF2E7D32, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mListener.onBannerClicked(info);
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mListener.onBannerLoaded();
                mListener.onBannerShow(info);
            }
        }, TopOnSdk.RESPONSE_DELAY_MS);
    }

    public void destroy()
    {
        mDestroyed = true;
        removeAllViews();
    }
}
