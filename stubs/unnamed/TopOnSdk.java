package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's entry point; no ad network is reached. It records the app and the
 * custom map of each placement, decides whether a request fills and hands results to the main
 * looper after RESPONSE_DELAY_MS, never inside the call that asked.
 */
public class TopOnSdk
{
    private static final String TAG = "TopOnSdk";
    public static final long RESPONSE_DELAY_MS = 300L;
    private static String sAppId;
    private static String sAppKey;
    private static final Map<String, Map<String, Object>> sCustomMaps = new HashMap<>();

    public static void init(Context context, String appId, String appKey)
    {
        sAppId = appId;
        sAppKey = appKey;
        Log.i(TAG, "init app " + appId + " key " + appKey + " for " + context.getPackageName());
    }

    public static void setNetworkLogDebug(boolean debug)
    {
        Log.i(TAG, "network log debug " + debug);
    }

    public static void integrationChecking(Context context)
    {
        Log.i(TAG, "integration check for " + context.getPackageName() + ", app id " + sAppId);
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> customMap)
    {
        sCustomMaps.put(placementId, new HashMap<>(customMap));
        Log.i(TAG, "placement " + placementId + " custom map " + customMap);
    }

    /**
     * Null when a request for this placement fills, otherwise the error saying why it does not.
     */
    public static AdError checkRequest(String placementId)
    {
        if (TextUtils.isEmpty(sAppId) || TextUtils.isEmpty(sAppKey))
        {
            return new AdError("2001", "SDK not initialised");
        }
        if (TextUtils.isEmpty(placementId))
        {
            return new AdError("2002", "placement id is empty");
        }
        return null;
    }

    public static AdInfo getAdInfo(String placementId)
    {
        return new AdInfo(placementId, sAppId, sCustomMaps.get(placementId));
    }

    public static void post(Runnable runnable, long delayMs)
    {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
