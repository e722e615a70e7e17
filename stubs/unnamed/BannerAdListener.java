package unnamed;

/**
 * Stand-in for the ad SDK's banner callbacks.
 */
public interface BannerAdListener
{
    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(AdInfo entity);

    void onBannerShow(AdInfo entity);

    void onBannerClose(AdInfo adInfo);

    void onBannerAutoRefreshed(AdInfo adInfo);

    void onBannerAutoRefreshFail(AdError adError);
}
