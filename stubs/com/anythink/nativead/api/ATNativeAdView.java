package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's native ad container: a FrameLayout that the ad renders into.
 */
public class ATNativeAdView extends FrameLayout
{
    public ATNativeAdView(Context context)
    {
        super(context);
    }
}
