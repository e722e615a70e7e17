package unnamed;

/**
 * Stand-in for the ad SDK's interstitial callbacks.
 */
public interface InterstitialAdListener
{
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdClicked(AdInfo entity);

    void onInterstitialAdShow(AdInfo entity);

    void onInterstitialAdClose(AdInfo entity);

    void onInterstitialAdVideoStart(AdInfo entity);

    void onInterstitialAdVideoEnd(AdInfo entity);

    void onInterstitialAdVideoError(AdError adError);
}
