package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's splash: the constructor sends the request. On fill a tappable view
 * goes into the given container, loaded and show are reported, then a tick each second until it
 * dismisses itself after SHOW_TIME_MS; the countdown stops once its view has left the container.
 */
public class SplashAd
{
    public static final long SHOW_TIME_MS = 3000L;
    private final SplashAdListener mListener;
    private final AdInfo mInfo;
    private TextView mAdView;
    private long mRemainingMs = SHOW_TIME_MS;

    public SplashAd(final Activity activity, final ViewGroup container, final String placementId, AdSettings settings, SplashAdListener listener)
    {
        mListener = listener;
        mInfo = TopOnSdk.getAdInfo(placementId);
        final AdError error = TopOnSdk.checkRequest(placementId);
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error != null)
                {
                    mListener.onNoAdError(error);
                    return;
                }
                mAdView = AdViews.label(activity, "Splash " + placementId, 0xFF6A1B9A, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mListener.onAdClick(mInfo);
                    }
                });
                container.addView(mAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mListener.onAdLoaded();
                mListener.onAdShow(mInfo);
                mTick.run();
            }
        }, TopOnSdk.RESPONSE_DELAY_MS);
    }

    private final Runnable mTick = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAdView.getParent() == null)
            {
                return;
            }
            if (mRemainingMs <= 0)
            {
                mListener.onAdDismiss(mInfo);
                return;
            }
            mListener.onAdTick(mRemainingMs);
            mRemainingMs -= 1000L;
            TopOnSdk.post(this, 1000L);
        }
    };
}
