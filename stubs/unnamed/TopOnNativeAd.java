package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdView;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad: a title and a description, drawn by the app's renderer.
 * Once prepared, a tap on a click view is a click and the impression is reported once. It draws
 * no close control of its own, so the dislike listener is never called and not kept.
 */
public class TopOnNativeAd
{
    private static final String TAG = "TopOnSdk";
    private final AdInfo mInfo;
    private final String mTitle;
    private final String mDescription;
    private NativeEventListener mEventListener;
    private boolean mImpressed;
    private boolean mDestroyed;

    public TopOnNativeAd(AdInfo info, String title, String description)
    {
        mInfo = info;
        mTitle = title;
        mDescription = description;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setNativeEventListener(NativeEventListener listener)
    {
        mEventListener = listener;
    }

    public void setDislikeCallbackListener(DislikeCallbackListener listener)
    {
    }

    public void renderAdView(ATNativeAdView adView, NativeAdRenderer renderer)
    {
        View view = renderer.createView(adView.getContext());
        renderer.renderAdView(view, this);
        adView.removeAllViews();
        adView.addView(view);
    }

    public void prepare(final ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams)
    {
        for (View clickView : clickViews)
        {
            clickView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!mDestroyed)
                    {
                        mEventListener.onAdClicked(adView, mInfo);
                    }
                }
            });
        }
        TopOnSdk.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!mImpressed && !mDestroyed)
                {
                    mImpressed = true;
                    mEventListener.onAdImpressed(adView, mInfo);
                }
            }
        }, 0L);
    }

    public void onPause()
    {
        Log.i(TAG, "native ad paused: " + mTitle);
    }

    public void onResume()
    {
        Log.i(TAG, "native ad resumed: " + mTitle);
    }

    public void destory()
    {
        mDestroyed = true;
        Log.i(TAG, "native ad destroyed: " + mTitle);
    }
}
