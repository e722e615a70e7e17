package unnamed;

import com.anythink.nativead.api.ATNativeAdView;

/**
 * Stand-in for the ad SDK's callback for its own close control on a native ad.
 */
public interface DislikeCallbackListener
{
    void onAdCloseButtonClick(ATNativeAdView view, AdInfo entity);
}
