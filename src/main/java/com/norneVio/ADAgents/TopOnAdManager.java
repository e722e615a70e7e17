/*
 * Wraps an ad SDK in one shared instance that the ad manager calls to initialize and then to load,
 * open and close splash, interstitial, banner, rewarded-video and native ads. init must come
 * first. It stores the activity and app credentials, creates the main-thread Handler and reads a
 * cached channel value. If no channel is cached, a background thread polls a web service for one
 * and saves it. Each placement gets a custom map carrying that channel before it loads. Results go
 * both to the ADParam and to ADManager.onADTJ, and views are added to and removed from ADManager
 * under the names "splash", "banner50" and "msg".
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.sdk.R;
import com.google.extra.platform.Utils;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.AdUtils;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdError;
import unnamed.AdInfo;
import unnamed.BannerAdListener;
import unnamed.DislikeCallbackListener;
import unnamed.HttpUtil;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdListener;
import unnamed.NativeAdLoadListener;
import unnamed.NativeAdLoader;
import unnamed.NativeEventListener;
import unnamed.RewardedVideoAd;
import unnamed.RewardedVideoAdListener;
import unnamed.SplashAd;
import unnamed.SplashAdListener;
import unnamed.TopOnNativeAd;
import unnamed.TopOnSdk;

public class TopOnAdManager
{

    /**
     * Base address of the channel lookup; getChannel appends the Base64 device key as the query
     * value.
     */
    private static final String REYUN_CHANNEL_URL = "https://ws.adchannel.example/reyun/getChannel?value=";
    private static final String TAG = "TopOnAdManager";
    /**
     * Created by the first getInstance call and reset to null by onDestroy.
     */
    private static TopOnAdManager mInstance;
    private SplashAd splashAd;
    private Activity mActivity;
    /**
     * Set once when private init finishes and never cleared, so later public init calls only fire
     * their callback.
     */
    private boolean isInited;
    /**
     * True between the public init call and the end of private init; a public init call during
     * that time only replaces the pending callback.
     */
    private boolean isInitializing;
    private String mAppId;
    private String mAppKey;
    /**
     * One interstitial per placement code, stored as soon as its load starts and removed on open,
     * close or failed load.
     */
    private Map<String, InterstitialAd> mATInterstitialMap;
    /**
     * The newest param passed to loadIntersitial; mInterstitialRunnable polls readiness for this
     * one only.
     */
    private ADParam mInterstitialADParam;
    private Map<String, RewardedVideoAd> mATRewardVideoAdMap;
    private ADParam mVideoADParam;
    /**
     * One native loader per placement code; an entry counts as loaded and is removed once openMsg
     * has used it or the load fails.
     */
    private Map<String, NativeAdLoader> mNativeAdMap;
    private TopOnNativeAd mNativeAd;
    private ATBannerView mBannerView;
    private FrameLayout mBannerLayout;
    private ADParam mBannerADParam;
    private FrameLayout mSplashContainer;
    private ADParam mSplashADParam;
    /**
     * Music-stream volume saved by openVideo and written back when the video ends or closes.
     */
    private int currentVol = 0;
    /**
     * Set by onReward and read on video close; it decides whether the open counts as success, and
     * it is shared by every video ad.
     */
    private boolean isReward = false;
    /**
     * Set right after the banner loadAd call, before any show callback, and cleared by
     * removeBanner.
     */
    private boolean isBannerShowing = false;
    private boolean isBannerLoading = false;
    private boolean isSplashLoading = false;
    private boolean isSplashShowing = false;
    /**
     * Remembers a splash click so onResume can close the splash when the user returns.
     */
    private boolean isSplashClicked = false;
    private Map<String, String> mSplashConfig = new HashMap<>();
    private OnInitCallback mOnInitCallback;

    /**
     * Only the first loadSplash call opens a splash; later calls only mark their param loaded.
     */
    private boolean isFirstSplash = true;
    /**
     * Channel put into every placement's custom map; read from preferences at init or filled in by
     * getChannel.
     */
    private String mCustomMapValue;
    /**
     * Main-looper handler created in init; until it exists, neither the readiness pollers nor the
     * channel re-init are scheduled.
     */
    private Handler mHandler = null;

    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private int mHttpResultTimeout = 2000;

    public TopOnAdManager()
    {
        this.isInited = false;
        this.isInitializing = false;
        mATInterstitialMap = new HashMap<String, InterstitialAd>();
        mATRewardVideoAdMap = new HashMap<String, RewardedVideoAd>();
        mNativeAdMap = new HashMap<>();
    }

    /**
     * Creates the instance lazily with no locking.
     */
    public static TopOnAdManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new TopOnAdManager();
        }
        return mInstance;
    }

    /**
     * There are three cases. A call while initializing only swaps in the callback, which fires
     * when initialization ends. A call after init fires the callback at once. Otherwise the
     * credentials and callback are stored, the cached channel is read, and private init runs.
     */
    public void init(Activity activity, String appId, String appKey, OnInitCallback callback)
    {
        if (isInitializing)
        {
            if (callback != null)
            {
                this.mOnInitCallback = callback;
            }
            return;
        }
        if (isInited)
        {
            if (callback != null)
            {
                callback.onInited();
            }
            return;
        }

        mHandler = new Handler(Looper.getMainLooper());

        this.mActivity = activity;
        this.mAppKey = appKey;
        this.mAppId = appId;
        this.mOnInitCallback = callback;


        // A channel saved by an earlier getChannel run is read from private preferences under
        // "myChannel".
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("topon", Activity.MODE_PRIVATE);
        mCustomMapValue = sharedPreferences.getString("myChannel", null);
        isInitializing = true;
        // Without a cached value the lookup runs on its own thread while init continues at once,
        // so early placements carry Utils.getChannel() instead.
        if (TextUtils.isEmpty(mCustomMapValue))
        {
            getChannel();
        }
        init(mActivity);
    }

    /**
     * Runs synchronously on the caller's thread. It requests missing permissions, sets a WebView
     * data suffix for secondary processes on Android P and later, starts the SDK, notifies
     * ADManager and then fires the callback. mGetChannelRunnable also posts it; once isInited is
     * true, a repeat call only fires the callback again.
     */
    private void init(Activity activity)
    {
        if (isInited)
        {
            if (mOnInitCallback != null)
            {
                mOnInitCallback.onInited();
            }
            return;
        }
        VigameLog.d(TAG, "init topon ad sdk");
        // 检查并请求所需权限
        checkAndRequestPermissions(activity);

        //for android P
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {//android P, WebView multiprocess support
            // From Android P on, WebView cannot share one data directory across processes, so each
            // process other than the main one gets a suffix named after itself.
            String processName = Application.getProcessName();

            String packageName = activity.getPackageName();

            if (!packageName.equals(processName))
            {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        //开启Debug模式，调试SDK
        TopOnSdk.setNetworkLogDebug(true);

        //可以检测接入TopOn是否正常。
        TopOnSdk.integrationChecking(activity.getApplicationContext());

        // The flags change only after the SDK init call returns; if it throws, isInitializing
        // stays true and later public init calls only store their callback.
        TopOnSdk.init(activity, mAppId, mAppKey);
        ADManager.getInstance().onADAgentInitFinish(null);
        isInited = true;
        isInitializing = false;

        if (mOnInitCallback != null)
        {
            mOnInitCallback.onInited();
        }
    }

    /**
     * Polls the channel service on a new thread, up to 10 times and 10 seconds apart, so roughly
     * 100 seconds plus request time at most. A response counts only when it parses as JSON with
     * code 200 and a non-empty data.channel. That value is saved to preferences and to
     * mCustomMapValue, which getCustomMap reads for all later placements.
     */
    private void getChannel()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The key is the device identifier's bytes in Base64; NO_WRAP keeps it on one
                    // line so it can sit in the URL.
                    String key = Base64.encodeToString(Utils.get_imei().getBytes(), Base64.NO_WRAP);

                    int count = 0;

                    while (count < 10)
                    {
                        count += 1;

                        String channel = null;

                        // The blocking request runs on this worker thread, never on the main
                        // thread.
                        String result = HttpUtil.get(REYUN_CHANNEL_URL + key);

                        VigameLog.d(TAG, "init topon get channel:" + result);

                        // An empty or null result skips parsing, so channel stays null and the
                        // loop sleeps and retries.
                        if (!TextUtils.isEmpty(result))
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 200)
                                {
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null)
                                    {
                                        channel = dataObj.optString("channel");
                                    }
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (!TextUtils.isEmpty(channel))
                        {
                            mActivity.getSharedPreferences("topon", Activity.MODE_PRIVATE)
                                    .edit()
                                    .putString("myChannel", channel)
                                    .apply();
                            mCustomMapValue = channel;
                            // Private init is re-run on the main thread only when the SDK has not
                            // finished starting by the time the channel arrives.
                            if (!isInited && mHandler != null)
                            {
                                mHandler.post(mGetChannelRunnable);
                            }
                            break;
                        } else
                        {
                            try
                            {
                                // The wait runs after every failed attempt, including the tenth;
                                // an interrupt is only logged and the loop goes on.
                                Thread.sleep(10 * 1000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e)
                {
                    VigameLog.e(TAG, "getChannel() -- " + e.getMessage());
                }
            }
        }).start();
    }

    public boolean isInited()
    {
        return this.isInited;
    }

    /**
     * Collects only the permissions not yet granted among phone state, external-storage write and
     * fine location, and asks for them in one request with code 100. Nothing is requested when
     * every one is granted.
     */
    private void checkAndRequestPermissions(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {//6.0才用动态权限
            List<String> permissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }


            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissions.size() > 0)
            {
                String[] permission = new String[permissions.size()];
                permissions.toArray(permission);
                ActivityCompat.requestPermissions(activity, permission, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    public String getAppKey()
    {
        return mAppKey;
    }

    public String getAppId()
    {
        return mAppId;
    }


    /**
     * Replaces the whole config; a null argument leaves it empty.
     */
    public void setSplashConfig(Map<String, String> config)
    {
        mSplashConfig.clear();
        if (config != null)
        {
            mSplashConfig.putAll(config);
        }
    }

    /**
     * Returns the live map, so changes made by a caller change the stored config.
     */
    public Map<String, String> getSplashConfig()
    {
        return mSplashConfig;
    }

    /**
     * Reports load success without fetching anything. The first call opens a splash for the
     * param's code with a null ADParam, so only the view and flags change and no per-param
     * callbacks fire.
     */
    public void loadSplash(Activity activity, ADParam adParam)
    {
        if (adParam != null)
        {
            VigameLog.i(TAG, "loadSplash all ways success");
            adParam.setStatusLoadSuccess();
        }
        if (isFirstSplash)
        {
            isFirstSplash = false;
            if (adParam != null)
            {
                openSplash(activity, adParam.getCode(), null, true);
            }
        }
    }

    /**
     * Only one splash at a time: it goes ahead only when none is loading, showing or holding a
     * container. It inflates the container and registers it with ADManager as "splash". When
     * isShow is true it puts the loader's splash view at index 0, beneath any view added later. It
     * then creates SplashAd, which loads into that container.
     */
    public void openSplash(final Activity activity, final String adId, final ADParam adParam, final boolean isShow)
    {
        if (!isSplashLoading && !isSplashShowing && mSplashContainer == null)
        {
            mSplashContainer = (FrameLayout) View.inflate(activity, R.layout.splash_container, null);
            isSplashShowing = true;
            mSplashADParam = adParam;
            ADManager.getInstance().addView("splash", mSplashContainer);
            if (isShow && mSplashContainer != null)
            {
                View splashView = VigameLoader.createSplashView(activity);
                if (splashView != null)
                {
                    mSplashContainer.addView(splashView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            if (mSplashContainer != null)
            {
                isSplashLoading = true;
                //初始化开屏广告位，传递自定义map
                TopOnSdk.initPlacementCustomMap(adId, getCustomMap());
                splashAd = new SplashAd(activity, mSplashContainer, adId, null, new SplashAdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        VigameLog.i(TAG, "openSplash onAdLoaded");
                        if (adParam != null)
                        {
                            adParam.setStatusLoadSuccess();
                            ADManager.getInstance().onADTJ(adParam, 0, 1);
                        }
                    }

                    @Override
                    public void onNoAdError(AdError adError)
                    {
                        VigameLog.i(TAG, "openSplash onNoAdError:" + adError.getCode() + " -- " + adError.getDesc());
                        isSplashLoading = false;
                        if (adParam != null)
                        {
                            adParam.setStatusLoadFail();
                            ADManager.getInstance().onADTJ(adParam, 0, 0);
                        }
                        // A failed load closes the container only when it was opened to show;
                        // otherwise it stays registered until closeSplash runs.
                        if (isShow)
                        {
                            // Uses the field saved at open, which holds the same param as adParam
                            // here.
                            closeSplash(mSplashADParam);
                        }
                    }

                    @Override
                    public void onAdShow(AdInfo info)
                    {
                        VigameLog.i(TAG, "openSplash onAdShow");
                        isSplashShowing = true;
                        if (adParam != null)
                        {
                            ADManager.getInstance().onADTJ(adParam, 1, 1);
                            adParam.openSuccess();
                        }
                    }

                    @Override
                    public void onAdClick(AdInfo info)
                    {
                        VigameLog.i(TAG, "openSplash onAdClick");
                        // The flag makes onResume close the splash once the user comes back from
                        // the click target.
                        isSplashClicked = true;
                        if (adParam != null)
                        {
                            ADManager.getInstance().onADTJ(adParam, 2, 1);
                            adParam.onClicked();
                        }
                    }

                    @Override
                    public void onAdDismiss(AdInfo info)
                    {
                        VigameLog.i(TAG, "openSplash onAdDismiss");
                        closeSplash(mSplashADParam);
                    }

                    @Override
                    public void onAdTick(long l)
                    {
                    }

                });
            } else
            {
                if (adParam != null)
                {
                    VigameLog.i(TAG, "openSplash adId:" + adId + " -- isShow:" + isShow + " -- failed -- mSplashContainer can not be null");
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0);
                }
            }
        } else
        {
            // A call while a splash is busy fails at once; with a null param it returns silently.
            if (adParam != null)
            {
                VigameLog.i(TAG, "openSplash adId:" + adId + " -- isShow:" + isShow + " -- failed");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }
        }
    }


    /**
     * Clears all three splash flags and drops the container so openSplash can run again. splashAd
     * keeps its last object, and onResume needs isSplashClicked as well, so closing stops the
     * resume-time close.
     */
    public void closeSplash(ADParam adParam)
    {
        isSplashClicked = false;
        isSplashLoading = false;
        isSplashShowing = false;
        if (mSplashContainer != null)
        {
            mSplashContainer.removeAllViews();
        }
        ADManager.getInstance().closeAd("splash");
        mSplashContainer = null;
        if (adParam != null)
        {
            adParam.setStatusClosed();
        }
    }

    /**
     * An existing entry for this code counts as loaded, even while its ad is still fetching. The
     * entry is removed on open, close or a failed load, so the next call builds a fresh ad.
     */
    public void loadIntersitial(@NonNull final Activity activity, @NonNull final ADParam adParam)
    {
        if (mATInterstitialMap.containsKey(adParam.getCode()))
        {
            adParam.setStatusLoadSuccess();
            return;
        }
        VigameLog.i(TAG, "loadIntersitial code:" + adParam.getCode());
        InterstitialAd interstitialAd = mATInterstitialMap.get(adParam.getCode());
        if (interstitialAd != null && interstitialAd.isAdReady())
        {
            adParam.setStatusLoadSuccess();
            return;
        }

        // Loading another code replaces the param the poller checks, so only the newest
        // interstitial is marked loaded by polling.
        mInterstitialADParam = adParam;
        if (mHandler != null)
        {
            // Removing first keeps a single pending poll, which runs every second. The param's
            // load success comes from this poll; onInterstitialAdLoaded only reports to ADManager.
            mHandler.removeCallbacks(mInterstitialRunnable);
            mHandler.postDelayed(mInterstitialRunnable, 1000L);
        }

        TopOnSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
        interstitialAd = new InterstitialAd(activity, adParam.getCode());
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onInterstitialAdLoaded()
            {
                VigameLog.i(TAG, "onInterstitialAdLoaded");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
            }

            @Override
            public void onInterstitialAdLoadFail(@NonNull AdError adError)
            {
                // Removing the entry lets the next loadIntersitial for this code build a new ad.
                VigameLog.i(TAG, "onInterstitialAdLoadFail:" + "\n" + adError.printStackTrace());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                closeIntersitial(adParam);
            }

            @Override
            public void onInterstitialAdClicked(@NonNull AdInfo entity)
            {
                VigameLog.i(TAG, "onInterstitialAdClicked:" + "\n" + entity.toString());
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onInterstitialAdShow(@NonNull AdInfo entity)
            {
                VigameLog.i(TAG, "onInterstitialAdShow:" + "\n" + entity.toString());
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }

            @Override
            public void onInterstitialAdClose(@NonNull AdInfo entity)
            {
                VigameLog.i(TAG, "onInterstitialAdClose:" + "\n" + entity.toString());
                adParam.setStatusClosed();
            }

            @Override
            public void onInterstitialAdVideoStart(@NonNull AdInfo entity)
            {
                VigameLog.i(TAG, "onInterstitialAdVideoStart:" + "\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(@NonNull AdInfo entity)
            {
                VigameLog.i(TAG, "onInterstitialAdVideoEnd:" + "\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(@NonNull AdError adError)
            {
                VigameLog.i(TAG, "onInterstitialAdVideoError:" + "\n" + adError.printStackTrace());
                // A video error during play counts as a failed open.
                adParam.openFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }
        });

        interstitialAd.load();
        // The ad is stored once load() has started, so a repeated load for this code does nothing
        // until open, close or a failed load removes it.
        mATInterstitialMap.put(adParam.getCode(), interstitialAd);
    }

    /**
     * Shows only an ad that reports ready. The entry is removed right after show(), so the next
     * load for this code fetches a new ad. A missing or unready ad fails the open at once.
     */
    public void openIntersitial(@NonNull final Activity activity, @NonNull final ADParam adParam)
    {
        VigameLog.i(TAG, "openIntersitial code:" + adParam.getCode());
        InterstitialAd interstitialAd = mATInterstitialMap.get(adParam.getCode());
        if (interstitialAd != null && interstitialAd.isAdReady())
        {
            interstitialAd.show(activity);
            closeIntersitial(adParam);
        } else
        {
            adParam.openFail();
        }
    }

    /**
     * Removes at most one entry, the one whose key equals the param's code; views are not touched.
     */
    public void closeIntersitial(@NonNull final ADParam adParam)
    {
        Iterator<Map.Entry<String, InterstitialAd>> it = mATInterstitialMap.entrySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().getKey();
            if (TextUtils.equals(adParam.getCode(), key))
            {
                it.remove();
                break;
            }
        }
    }

    /**
     * Only marks the param loaded; the banner is fetched when openBanner runs.
     */
    public void loadBanner(Activity activity, ADParam adParam)
    {
        if (adParam != null)
        {
            adParam.setStatusLoadSuccess();
        }
    }

    /**
     * While a banner is loading or showing, a new call only records its param and returns, and the
     * shown banner keeps reporting to the first param. Otherwise it builds an ATBannerView and
     * marks the param loaded before the fetch. It places the view bottom-centred in a new 50
     * dp-tall layout registered as "banner50", then starts loading.
     */
    public void openBanner(final Activity activity, final ADParam adParam)
    {
        if (isBannerShowing)
        {
            mBannerADParam = adParam;
            return;
        }
        if (isBannerLoading)
        {
            mBannerADParam = adParam;
            return;
        }

        TopOnSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
        isBannerLoading = true;
        mBannerView = new ATBannerView(activity);
        mBannerView.setBannerAdListener(new BannerAdListener()
        {
            @Override
            public void onBannerLoaded()
            {
                isBannerLoading = false;
                VigameLog.i(TAG, "IBannerAdListener  onAdReady");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
            }

            @Override
            public void onBannerFailed(AdError adError)
            {
                VigameLog.i(TAG, "IBannerAdListener onAdFailed   eCode=" + adError.getCode() + " " + adError.getDesc());
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // removeBanner clears the view and isBannerShowing, and the loading flag is
                // cleared too, so the next openBanner starts afresh.
                removeBanner();
                adParam.setStatusLoadFail();
                adParam.openFail();
                isBannerLoading = false;
                isBannerShowing = false;
            }

            @Override
            public void onBannerClicked(AdInfo entity)
            {
                VigameLog.i(TAG, "IBannerAdListener onClicked:" + entity.toString());
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            @Override
            public void onBannerShow(AdInfo entity)
            {
                VigameLog.i(TAG, "IBannerAdListener onAdShow：" + entity.toString());
                isBannerShowing = true;
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
                ADManager.getInstance().resetGameFocus();
            }

            @Override
            public void onBannerClose(AdInfo adInfo)
            {
                closeBanner(adParam);
            }

            @Override
            public void onBannerAutoRefreshed(AdInfo adInfo)
            {
                VigameLog.i("BannerAdActivity", "onBannerAutoRefreshed:" + adInfo.toString());
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError)
            {
                VigameLog.i("BannerAdActivity", "onBannerAutoRefreshFail");
            }
        });
        adParam.setStatusLoadSuccess();
        mBannerLayout = new FrameLayout(activity);
        //绑定mBannerView到mBannerLayout中
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AdUtils.dip2px(activity, 50.0F));
        bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mBannerLayout.addView(mBannerView, bannerLayoutParams);
        ADManager.getInstance().addView("banner50", mBannerLayout);
        mBannerView.setUnitId(adParam.getCode());

        mBannerView.loadAd();
        isBannerShowing = true;
    }

    /**
     * Needs a non-null param; also drops the pending param recorded by repeated openBanner calls.
     */
    public void closeBanner(ADParam adParam)
    {
        removeBanner();
        adParam.setStatusClosed();
        mBannerADParam = null;
    }

    /**
     * Destroys the view and empties its layout before ADManager removes "banner50", then drops
     * both references. A second call finds them null and only asks ADManager to close again.
     */
    private void removeBanner()
    {
        isBannerShowing = false;
        if (mBannerView != null)
        {
            mBannerView.destroy();
            if (mBannerLayout != null)
            {
                mBannerLayout.removeAllViews();
            }
        }
        ADManager.getInstance().closeAd("banner50");
        mBannerLayout = null;
        mBannerView = null;
    }

    /**
     * Follows the interstitial scheme: an existing entry counts as loaded, the ad is stored once
     * load starts, and a one-second poll marks the newest param loaded when the ad is ready.
     */
    public void loadVideo(@NonNull final Activity activity, @NonNull final ADParam adParam)
    {
        if (mATRewardVideoAdMap.containsKey(adParam.getCode()))
        {
            adParam.setStatusLoadSuccess();
            return;
        }

        VigameLog.i(TAG, "load video:" + adParam.getCode() + " -- activity = " + activity.getClass().getSimpleName() + "  -- " + activity);
        RewardedVideoAd rewardedVideoAd = mATRewardVideoAdMap.get(adParam.getCode());
        if (rewardedVideoAd != null && rewardedVideoAd.isAdReady())
        {
            adParam.setStatusLoadSuccess();
            return;
        }
        mVideoADParam = adParam;
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mVideoRunnable);
            mHandler.postDelayed(mVideoRunnable, 1000L);
        }

        Map<String, Object> mapCustom = getCustomMap();

        VigameLog.i(TAG + " 测试 - " , "map：key=channel value=" + mapCustom.get("myChannel").toString());
        TopOnSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
        rewardedVideoAd = new RewardedVideoAd(activity, adParam.getCode());
        rewardedVideoAd.setAdListener(new RewardedVideoAdListener()
        {

            @Override
            public void onRewardedVideoAdLoaded()
            {
                VigameLog.i(TAG, "Video load success,id=" + adParam.getId());
                ADManager.getInstance().onADTJ(adParam, 0, 1);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError)
            {
                VigameLog.e(TAG, "Video load failed,adParamId=" + adParam.getId() + "errorMsg=" + adError.getCode() + " " + adError.getDesc());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // Removing the entry lets the next loadVideo for this code build a new ad.
                closeVideo(adParam);
            }

            @Override
            public void onRewardedVideoAdPlayStart(AdInfo entity)
            {
                VigameLog.i(TAG, "onRewardedVideoAdPlayStart:" + "\n" + entity.toString());
            }

            @Override
            public void onRewardedVideoAdPlayEnd(AdInfo entity)
            {
                VigameLog.i(TAG, "Video onVideoPlayComplete,videoComplete");
                // Reaching the end counts as a show in the ADManager report; the param's open
                // result waits for close.
                ADManager.getInstance().onADTJ(adParam, 1, 1);

                if (ADManager.getInstance().getActivity() != null)
                {
                    AudioManager audioMng = (AudioManager) ADManager.getInstance().getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // Writes back the volume saved in openVideo, with the flag that suppresses the
                    // change sound and vibration.
                    audioMng.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errormsg, AdInfo entity)
            {
                VigameLog.i(TAG, "onRewardedVideoAdPlayFailed error:" + errormsg.printStackTrace());
                adParam.openFail();
            }

            @Override
            public void onRewardedVideoAdClosed(AdInfo entity)
            {
                VigameLog.i(TAG, "onRewardedVideoAdClosed isReward:" + isReward);
                // The open succeeds only if onReward fired before close. For example, onReward
                // followed by close gives openSuccess and resets isReward to false. A close
                // without a reward shows a long toast and fails the open.
                if (isReward)
                {
                    adParam.openSuccess();
                    isReward = false;
                } else
                {
                    Toast.makeText(ADManager.getInstance().getActivity(), "没观看完视频，无法获得奖励", Toast.LENGTH_LONG).show();
                    adParam.openFail();
                }
                adParam.setStatusClosed();

                if (ADManager.getInstance().getActivity() != null)
                {
                    AudioManager audioMng = (AudioManager) ADManager.getInstance().getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioMng.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(AdInfo entity)
            {
                VigameLog.i(TAG, "Video clicked");
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onReward(AdInfo entity)
            {
                VigameLog.e(TAG, "onReward:\n" + entity.toString());
                isReward = true;
            }
        });

        rewardedVideoAd.load();
        mATRewardVideoAdMap.put(adParam.getCode(), rewardedVideoAd);
    }

    /**
     * Saves the music volume before showing so the listener can restore it later. Any stored ad
     * for the code is shown. The map entry is removed whether or not an ad was found, so the next
     * load fetches again.
     */
    public void openVideo(@NonNull final Activity activity, @NonNull ADParam adParam)
    {
        VigameLog.i(TAG, "open video:" + adParam.getCode() + " - activity = " + activity.getClass().getSimpleName() + "  -- " + activity);
        AudioManager audioMng = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        currentVol = audioMng.getStreamVolume(AudioManager.STREAM_MUSIC);

        RewardedVideoAd rewardedVideoAd = mATRewardVideoAdMap.get(adParam.getCode());
        if (rewardedVideoAd != null)
        {
            rewardedVideoAd.show(activity);
            closeVideo(adParam);
        } else
        {
            adParam.openFail();
        }
        closeVideo(adParam);
    }

    public void closeVideo(@NonNull final ADParam adParam)
    {
        Iterator<Map.Entry<String, RewardedVideoAd>> it = mATRewardVideoAdMap.entrySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().getKey();
            if (TextUtils.equals(adParam.getCode(), key))
            {
                it.remove();
                break;
            }
        }
    }

    /**
     * Unlike interstitials and videos, the native load marks success in its load callback. The
     * loader is stored right after the request starts, and an existing entry counts as loaded.
     */
    public void loadMsg(Activity activity, ADParam adParam)
    {
        if (mNativeAdMap.containsKey(adParam.getCode()))
        {
            adParam.setStatusLoadSuccess();
            return;
        }
        TopOnSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
        NativeAdLoader nativeAdLoader = new NativeAdLoader(activity, adParam.getCode(), new NativeAdLoadListener()
        {
            @Override
            public void onNativeAdLoaded()
            {
                VigameLog.i(TAG, "onNativeAdLoaded");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onNativeAdLoadFail(@NonNull AdError adError)
            {
                VigameLog.i(TAG, "onNativeAdLoadFail, " + adError.printStackTrace());
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                removeMsg(adParam);
            }
        });
        nativeAdLoader.makeAdRequest();
        mNativeAdMap.put(adParam.getCode(), nativeAdLoader);
    }

    /**
     * Takes the loaded ad from the loader, attaches event and dislike listeners, and renders it
     * through NativeDemoRender into a new ATNativeAdView. It prepares clicks on the renderer's
     * click view, lays the view out from the param's width, x and y values, and adds it to
     * ADManager as "msg". The loader entry is removed at the end, so each load opens once.
     */
    public void openMsg(Activity activity, ADParam adParam)
    {
        if (mNativeAdMap.get(adParam.getCode()) == null)
        {
            adParam.openFail();
            return;
        }

        // A null ad means the loader delivered nothing, so the slot is closed and the loader dropped.
        mNativeAd = mNativeAdMap.get(adParam.getCode()).getNativeAd();
        if (mNativeAd == null)
        {
            adParam.openFail();
            closeMsg(adParam);
            removeMsg(adParam);
            return;
        }
        mNativeAd.setNativeEventListener(new NativeEventListener()
        {

            @Override
            public void onAdImpressed(ATNativeAdView view, AdInfo entity)
            {
                VigameLog.i(TAG, "native ad onAdImpressed:" + "\n" + entity.toString());
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }


            @Override
            public void onAdClicked(ATNativeAdView view, AdInfo entity)
            {
                VigameLog.i(TAG, "native ad onAdClicked:" + "\n" + entity.toString());
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView)
            {
                VigameLog.i(TAG, "native ad onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView)
            {
                VigameLog.i(TAG, "native ad onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress)
            {
                VigameLog.i(TAG, "native ad onAdVideoProgress:" + progress);
            }


        });
        // The ad's own close button marks the param closed and removes the native view.
        mNativeAd.setDislikeCallbackListener(new DislikeCallbackListener()
        {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, AdInfo entity)
            {
                VigameLog.i(TAG, "native ad onAdCloseButtonClick");
                adParam.setStatusClosed();
                closeMsg(adParam);
            }
        });
        NativeDemoRender nativeRender = new NativeDemoRender(activity);
        nativeRender.setAdParam(adParam);
        // The renderer's close control takes the same path as the dislike button.
        nativeRender.setCallBack(new NativeDemoRender.OnCloseCallback()
        {
            @Override
            public void onClose()
            {
                adParam.setStatusClosed();
                closeMsg(adParam);

            }
        });

        ATNativeAdView atNativeAdView = new ATNativeAdView(activity);

        // A render failure fails the open and closes the slot, as a missing ad does.
        try
        {
            mNativeAd.renderAdView(atNativeAdView, nativeRender);
        } catch (Exception e)
        {
            adParam.openFail();
            closeMsg(adParam);
            removeMsg(adParam);
            return;
        }

        atNativeAdView.setVisibility(View.VISIBLE);

        mNativeAd.prepare(atNativeAdView, nativeRender.getClickView(), null);


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // width, x and y arrive as strings; an empty string leaves that value at -1.
        String s = adParam.getValue("width");
        int width = -1;
        if (s.length() > 0)
        {
            width = Integer.parseInt(s);
            // With a width, the view gets that width and a height three pixels larger; width 720
            // gives 720 by 723.
            lp.width = Integer.parseInt(s);
            lp.height = Integer.parseInt(s) + 3;
        }
        int x = -1;
        s = adParam.getValue("x");
        if (s.length() > 0)
        {
            x = Integer.parseInt(s);
        }
        int y = -1;
        s = adParam.getValue("y");
        // y is shifted up by top and bottom margins scaled from width: with c = 3, top =
        // width*84/720 and bottom = width*6/720 in integer math. Width 720 gives 84 and 6, so y
        // "500" becomes 410. With no width, -84/720 and -6/720 both truncate to 0, so y is used
        // unchanged.
        if (s.length() > 0)
        {
            // 按宽度比例扣除上下边距
            int c = 3;
            int paddingTopBmp = width * 28 * c / 720;
            int paddingBottomBmp = width * 2 * c / 720;
            y = Integer.parseInt(s) - (paddingTopBmp + paddingBottomBmp);
        }
        // x and y become the left and top margins; right and bottom are passed as -1.
        lp.setMargins(x, y, -1, -1);
        VigameLog.i(TAG, "x=" + x + "  y=" + y + " with=" + lp.width + " height=" + lp.height);


        // A visible banner is hidden while the native ad shows; closeMsg makes it visible again.
        if (isBannerShowing)
        {
            if (mBannerLayout != null && mBannerLayout.getVisibility() == View.VISIBLE)
            {
                mBannerLayout.setVisibility(View.GONE);
            }
        }
        ADManager.getInstance().addView("msg", atNativeAdView, lp);

        removeMsg(adParam);
    }

    /**
     * Removes the "msg" view, destroys the current native ad and re-shows a banner that openMsg
     * hid. Errors inside are only printed, and the param is marked closed either way. The loader
     * map is left as it is.
     */
    public void closeMsg(ADParam adParam)
    {
        ADManager.getInstance().closeAd("msg");
        try
        {
            VigameLog.i(TAG, "native Msg destroy nativeAd");
            if (mNativeAd != null)
            {
                mNativeAd.destory();
            }

            mNativeAd = null;

            if (isBannerShowing)
            {
                if (mBannerView != null && mBannerLayout.getVisibility() != View.VISIBLE)
                {
                    mBannerLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        adParam.setStatusClosed();
    }

    private void removeMsg(ADParam adParam)
    {
        Iterator<Map.Entry<String, NativeAdLoader>> it = mNativeAdMap.entrySet().iterator();
        while (it.hasNext())
        {
            String key = it.next().getKey();
            if (TextUtils.equals(adParam.getCode(), key))
            {
                it.remove();
                break;
            }
        }
    }

    /**
     * Checks once a second whether the newest interstitial is ready. When it is, the param is
     * marked loaded and the poll stops. Otherwise it re-posts itself, and a null param stops it.
     */
    private Runnable mInterstitialRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mInterstitialADParam != null)
            {
                InterstitialAd interstitialAd = mATInterstitialMap.get(mInterstitialADParam.getCode());
                if (interstitialAd != null && interstitialAd.isAdReady())
                {
                    mInterstitialADParam.setStatusLoadSuccess();
                    return;
                }

                if (mHandler != null)
                {
                    mHandler.removeCallbacks(mInterstitialRunnable);
                    mHandler.postDelayed(mInterstitialRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Same poll as the interstitial one, for the newest rewarded video.
     */
    private Runnable mVideoRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mVideoADParam != null)
            {
                RewardedVideoAd rewardedVideoAd = mATRewardVideoAdMap.get(mVideoADParam.getCode());
                if (rewardedVideoAd != null && rewardedVideoAd.isAdReady())
                {
                    mVideoADParam.setStatusLoadSuccess();
                    return;
                }

                if (mHandler != null)
                {
                    mHandler.removeCallbacks(mVideoRunnable);
                    mHandler.postDelayed(mVideoRunnable, 1000L);
                }
            }
        }
    };

    /**
     * Posted by getChannel so private init runs on the main thread.
     */
    private Runnable mGetChannelRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            init(mActivity);
        }
    };

    /**
     * Builds a new single-key map on each call: "myChannel" holds the fetched or cached channel
     * when that is non-empty, else Utils.getChannel().
     */
    private Map<String, Object> getCustomMap()
    {
        Map<String, Object> customMap = new HashMap<>();
        if (!TextUtils.isEmpty(mCustomMapValue))
        {
            customMap.put("myChannel", mCustomMapValue);
        } else
        {
            customMap.put("myChannel", Utils.getChannel());
        }
        return customMap;
    }

    /**
     * Destroys the native and banner ads, cancels both pollers and swallows any error. It then
     * clears the shared instance, so getInstance builds a new one with isInited false. Views
     * registered with ADManager and a running channel thread are not touched.
     */
    public void onDestroy()
    {
        try
        {
            if (mNativeAd != null)
            {
                mNativeAd.destory();
            }
            if (mBannerView != null)
            {
                mBannerView.destroy();
            }
            if (mHandler != null)
            {
                mHandler.removeCallbacks(mInterstitialRunnable);
                mHandler.removeCallbacks(mVideoRunnable);
            }
        } catch (Throwable e)
        {
        }
        mInstance = null;
    }

    public void onPause()
    {
        if (mNativeAd != null)
        {
            mNativeAd.onPause();
        }
    }

    /**
     * A splash clicked earlier is closed on return, and game focus is reset on every resume.
     */
    public void onResume()
    {
        if (mNativeAd != null)
        {
            mNativeAd.onResume();
        }

        if (isSplashClicked && splashAd != null)
        {
            closeSplash(mSplashADParam);
        }

        ADManager.getInstance().resetGameFocus();
    }

    /**
     * Fired on the thread that finishes init: the public init caller's thread, or the main thread
     * when the channel lookup re-runs init.
     */
    public interface OnInitCallback
    {
        public void onInited();
    }
}
