package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad SDK's native ad loader: makeAdRequest() fills or fails later on the main
 * looper; getNativeAd() is null until an ad has loaded.
 */
public class NativeAdLoader
{
    private final String mPlacementId;
    private final NativeAdLoadListener mListener;
    private TopOnNativeAd mNativeAd;

    public NativeAdLoader(Context context, String placementId, NativeAdLoadListener listener)
    {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void makeAdRequest()
    {
        final AdError error = TopOnSdk.checkRequest(mPlacementId);
        final AdInfo info = TopOnSdk.getAdInfo(mPlacementId);
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error != null)
                {
                    mListener.onNativeAdLoadFail(error);
                    return;
                }
                mNativeAd = new TopOnNativeAd(info, "Native ad " + mPlacementId, info.toString());
                mListener.onNativeAdLoaded();
            }
        }, TopOnSdk.RESPONSE_DELAY_MS);
    }

    public TopOnNativeAd getNativeAd()
    {
        return mNativeAd;
    }
}
