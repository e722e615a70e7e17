package unnamed;

import com.anythink.nativead.api.ATNativeAdView;

/**
 * Stand-in for the ad SDK's native ad event callbacks.
 */
public interface NativeEventListener
{
    void onAdImpressed(ATNativeAdView view, AdInfo entity);

    void onAdClicked(ATNativeAdView view, AdInfo entity);

    void onAdVideoStart(ATNativeAdView atNativeAdView);

    void onAdVideoEnd(ATNativeAdView atNativeAdView);

    void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress);
}
