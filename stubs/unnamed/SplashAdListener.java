package unnamed;

/**
 * Stand-in for the ad SDK's splash callbacks.
 */
public interface SplashAdListener
{
    void onAdLoaded();

    void onNoAdError(AdError adError);

    void onAdShow(AdInfo info);

    void onAdClick(AdInfo info);

    void onAdDismiss(AdInfo info);

    void onAdTick(long l);
}
