package unnamed;

/**
 * Stand-in for the ad SDK's native load callbacks.
 */
public interface NativeAdLoadListener
{
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
