package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the ad SDK's rewarded video. show opens a full-screen dialog labelled with the
 * placement; the video counts as watched after PLAY_TIME_MS (3 s): then play end and onReward.
 * A tap on the dialog is a click; dismissing it is the close, and closing earlier gives no reward.
 */
public class RewardedVideoAd
{
    public static final long PLAY_TIME_MS = 3000L;
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private boolean mReady;
    private boolean mPlaying;

    public RewardedVideoAd(Context context, String placementId)
    {
        mPlacementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener)
    {
        mListener = listener;
    }

    public void load()
    {
        final AdError error = TopOnSdk.checkRequest(mPlacementId);
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error != null)
                {
                    mListener.onRewardedVideoAdFailed(error);
                    return;
                }
                mReady = true;
                mListener.onRewardedVideoAdLoaded();
            }
        }, TopOnSdk.RESPONSE_DELAY_MS);
    }

    public boolean isAdReady()
    {
        return mReady;
    }

    public void show(Activity activity)
    {
        final AdInfo info = TopOnSdk.getAdInfo(mPlacementId);
        if (!mReady)
        {
            final AdError error = new AdError("3001", "no video is loaded for " + mPlacementId);
            TopOnSdk.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mListener.onRewardedVideoAdPlayFailed(error, info);
                }
            }, 0L);
            return;
        }
        mReady = false;
        mPlaying = true;
        AdViews.dialog(activity, "Rewarded video " + mPlacementId, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onRewardedVideoAdPlayClicked(info);
            }
        }, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mPlaying = false;
                mListener.onRewardedVideoAdClosed(info);
            }
        });
        mListener.onRewardedVideoAdPlayStart(info);
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mPlaying)
                {
                    mListener.onRewardedVideoAdPlayEnd(info);
                    mListener.onReward(info);
                }
            }
        }, PLAY_TIME_MS);
    }
}
