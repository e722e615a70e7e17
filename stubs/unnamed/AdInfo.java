package unnamed;

import java.util.Map;

/**
 * Stand-in for the ad SDK's ad description: the placement, the app and the custom map that was
 * registered for the placement when the request went out.
 */
public class AdInfo
{
    private final String mPlacementId;
    private final String mAppId;
    private final Map<String, Object> mCustomMap;

    public AdInfo(String placementId, String appId, Map<String, Object> customMap)
    {
        mPlacementId = placementId;
        mAppId = appId;
        mCustomMap = customMap;
    }

    @Override
    public String toString()
    {
        return "AdInfo{placementId=" + mPlacementId + ", appId=" + mAppId + ", customMap=" + mCustomMap + "}";
    }
}
