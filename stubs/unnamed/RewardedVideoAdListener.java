package unnamed;

/**
 * Stand-in for the ad SDK's rewarded-video callbacks.
 */
public interface RewardedVideoAdListener
{
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart(AdInfo entity);

    void onRewardedVideoAdPlayEnd(AdInfo entity);

    void onRewardedVideoAdPlayFailed(AdError errormsg, AdInfo entity);

    void onRewardedVideoAdClosed(AdInfo entity);

    void onRewardedVideoAdPlayClicked(AdInfo entity);

    void onReward(AdInfo entity);
}
