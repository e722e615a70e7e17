package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Part of the ad SDK stand-in: the app's renderer of a native ad. It creates the ad's view and
 * fills it from the ad.
 */
public interface NativeAdRenderer
{
    View createView(Context context);

    void renderAdView(View view, TopOnNativeAd ad);
}
