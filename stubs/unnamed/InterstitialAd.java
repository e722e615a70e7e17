package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the ad SDK's interstitial: load() fills or fails later on the main looper; show
 * opens a full-screen dialog labelled with the placement, a tap on it is a click and its dismissal
 * is the close.
 */
public class InterstitialAd
{
    private final String mPlacementId;
    private InterstitialAdListener mListener;
    private boolean mReady;

    public InterstitialAd(Context context, String placementId)
    {
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener)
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
                    mListener.onInterstitialAdLoadFail(error);
                    return;
                }
                mReady = true;
                mListener.onInterstitialAdLoaded();
            }
        }, TopOnSdk.RESPONSE_DELAY_MS);
    }

    public boolean isAdReady()
    {
        return mReady;
    }

    public void show(Activity activity)
    {
        if (!mReady)
        {
            return;
        }
        mReady = false;
        final AdInfo info = TopOnSdk.getAdInfo(mPlacementId);
        AdViews.dialog(activity, "Interstitial " + mPlacementId, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onInterstitialAdClicked(info);
            }
        }, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mListener.onInterstitialAdClose(info);
            }
        });
        mListener.onInterstitialAdShow(info);
    }
}
