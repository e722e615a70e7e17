/*
 * Robolectric tests that run the real launch path and then the ad manager's load, open and close
 * calls. They check the results through ADParam states, the tagged views ADManager puts on screen,
 * dialogs, toasts and log lines. Time moves with the main looper's idleFor, because the ad SDK
 * classes post their answers with delays. The channel tests use real threads and sleep instead.
 * tearDown destroys any activity a test leaves alive, so the next test's getInstance gets a fresh
 * manager.
 */
package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import channelserver.ChannelServer;
import com.anythink.banner.api.ATBannerView;
import com.anythink.sdk.R;
import com.norneVio.ADAgents.TopOnAdManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.HttpUtil;

/**
 * Each test starts the game as it starts: the launcher activity, then the manager's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class TopOnAdManagerTest
{
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TopOnAdManager manager;

    @Before
    public void setUp()
    {
        // logged() searches every line recorded since this clear, so a check only sees this test's
        // logging.
        ShadowLog.clear();
    }

    @After
    public void tearDown()
    {
        // Skipped when the test has already destroyed the activity, which several tests do to
        // check teardown.
        if (controller != null && !activity.isDestroyed())
        {
            controller.pause().stop().destroy();
        }
    }

    private void startGame()
    {
        // setup() runs the activity through onResume, so init and the launch splash request have
        // already happened when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        manager = TopOnAdManager.getInstance();
    }

    /** Starts the game and lets the launch splash run out. */
    private void startGamePastSplash()
    {
        startGame();
        // 5000 ms is enough for the launch splash to finish, since startApp sees it gone after
        // 4500 ms.
        idle(5000);
    }

    private static void idle(long ms)
    {
        // Runs every main-looper task that falls due within ms of fake time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View onScreen(String position)
    {
        // Null when no view stands under that position tag.
        return activity.findViewById(android.R.id.content).findViewWithTag(position);
    }

    private static boolean logged(String tag, String text)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            // This is a substring match, so the text only needs to appear somewhere in a line.
            if (item.msg.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    private static void assertOutcome(ADParam adParam, int status, int openStatus)
    {
        assertEquals("status", status, adParam.getStatus());
        assertEquals("open status", openStatus, adParam.getOpenStatus());
    }

    private static Dialog tapLatestDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return dialog;
    }

    @Test
    public void startApp()
    {
        startGame();
        assertSame(activity, ADManager.getInstance().getActivity());
        assertEquals(activity.getString(R.string.topon_app_id), manager.getAppId());
        assertEquals(activity.getString(R.string.topon_app_key), manager.getAppKey());
        // The splash holder is on screen at once, before the ad has answered.
        ViewGroup splash = (ViewGroup) onScreen("splash");
        assertNotNull(splash);
        idle(500);
        // By 500 ms the ad has answered and added its view as the holder's second child.
        assertEquals(2, splash.getChildCount());
        assertTrue(logged("ADManager", "ad agent init finished"));
        idle(4000);
        // After 500 + 4000 ms the splash has dismissed itself and its holder is gone.
        assertNull(onScreen("splash"));

        controller.pause().stop().destroy();
        // Destroying the activity drops the singleton, so getInstance builds a new manager.
        assertNotSame(manager, TopOnAdManager.getInstance());
    }

    @Test
    public void initRequestsPermissionsAndAnswersLaterCallersAtOnce()
    {
        startGame();
        assertTrue(manager.isInited());
        // Init asks for these permissions, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(logged("TopOnSdk", "init app " + manager.getAppId() + " key " + manager.getAppKey()));

        final boolean[] fired = {false};
        // A second init after the first has finished runs its callback synchronously and ignores
        // its own id and key, as the next asserts show.
        manager.init(activity, "other", "other", new TopOnAdManager.OnInitCallback()
        {
            @Override
            public void onInited()
            {
                fired[0] = true;
            }
        });
        assertTrue(fired[0]);
        assertEquals(activity.getString(R.string.topon_app_id), manager.getAppId());
    }

    @Test
    public void channelFetchedFromServerIsCachedAndSentWithPlacements() throws Exception
    {
        String imei = "862000000000001";
        // The server's table holds this IMEI, and the phone shadow reports it, so this device gets
        // chanA.
        ChannelServer server = ChannelServer.start(Collections.singletonMap(imei, "chanA"));
        try
        {
            // Points HttpUtil at the local server; it is set before startGame so that the fetch
            // made during init uses it.
            System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.getBaseUrl());
            setImei(imei);
            startGame();
            // The fetch runs off the main thread, so the test polls in real time for up to 5 s
            // instead of idling the looper.
            long deadline = System.currentTimeMillis() + 5000;
            while (cachedChannel() == null && System.currentTimeMillis() < deadline)
            {
                Thread.sleep(50);
            }
            assertEquals("chanA", cachedChannel());
            // The fetch thread hands the channel to the manager just after caching it.
            Thread.sleep(200);
            manager.loadIntersitial(activity, new ADParam(1, "b1inter", null));
            // TopOnSdk logs each placement's custom map; the fetched channel goes in it under
            // myChannel.
            assertTrue(logged("TopOnSdk", "placement b1inter custom map {myChannel=chanA}"));
        } finally
        {
            server.stop();
        }
    }

    private static SharedPreferences prefs()
    {
        // The same preferences file and key that the manager caches the channel in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("topon", Context.MODE_PRIVATE);
    }

    private static String cachedChannel()
    {
        return prefs().getString("myChannel", null);
    }

    private static void setImei(String imei)
    {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei(imei);
    }

    @Test
    public void channelCachedOrUnknownMeansNoFetchedChannel() throws Exception
    {
        String imei = "862000000000002";
        ChannelServer server = ChannelServer.start(Collections.singletonMap(imei, "chanB"));
        try
        {
            System.setProperty(HttpUtil.BASE_URL_PROPERTY, server.getBaseUrl());
            setImei(imei);
            // With a channel already cached, init makes no request: the "get channel" line never
            // appears and the cached value goes with the placement.
            prefs().edit().putString("myChannel", "cached").commit();
            startGame();
            // One real second, long enough for a fetch to show up in the log if one were made.
            Thread.sleep(1000);
            assertFalse(logged("TopOnAdManager", "init topon get channel"));
            manager.loadMsg(activity, new ADParam(1, "b1cached", null));
            assertTrue(logged("TopOnSdk", "placement b1cached custom map {myChannel=cached}"));
            // Destroyed here so the startGame below builds a new manager that reads the cleared
            // preferences.
            controller.pause().stop().destroy();

            // An unknown device gets no channel: the manifest's own channel goes with the placement.
            prefs().edit().clear().commit();
            // This IMEI is not in the server's table, so the server answers with code 404.
            setImei("000000000000000");
            startGame();
            Thread.sleep(1000);
            // The 404 reply is logged, and nothing is cached.
            assertTrue(logged("TopOnAdManager", "init topon get channel:{\"code\":404"));
            assertNull(cachedChannel());
            manager.loadMsg(activity, new ADParam(1, "b1unknown", null));
            assertTrue(logged("TopOnSdk", "placement b1unknown custom map {myChannel=official}"));
        } finally
        {
            server.stop();
        }
    }

    @Test
    public void splashLoadsShowsClicksAndDismissesItself()
    {
        startGamePastSplash();
        ADParam adParam = new ADParam(2, "b1splash", null);
        // The launch splash has already ended, so this request is accepted.
        manager.openSplash(activity, "b1splash", adParam, true);
        ViewGroup splash = (ViewGroup) onScreen("splash");
        // The holder has one child before the ad answers; the second child, added by 500 ms, is
        // the view clicked below.
        assertEquals(1, splash.getChildCount());
        idle(500);
        assertOutcome(adParam, ADParam.STATUS_LOAD_SUCCESS, ADParam.OPEN_SUCCESS);
        assertTrue(logged("ADManager", "ADTJ code=b1splash show success"));
        splash.getChildAt(1).performClick();
        assertTrue(adParam.isClicked());
        assertTrue(logged("ADManager", "ADTJ code=b1splash click success"));
        // The splash closes itself within 4 s, which sets STATUS_CLOSED and removes the holder.
        idle(4000);
        assertEquals(ADParam.STATUS_CLOSED, adParam.getStatus());
        assertNull(onScreen("splash"));
    }

    @Test
    public void splashRefusedWhileOneRunsAndClosedOnResumeAfterClick()
    {
        startGame();
        ADParam second = new ADParam(2, "b1splash", null);
        // The launch splash from startGame is still running, so this request fails at once.
        manager.openSplash(activity, "b1splash", second, false);
        assertEquals(ADParam.STATUS_LOAD_FAIL, second.getStatus());
        // Lets the launch splash finish so the next request is accepted.
        idle(5000);

        ADParam adParam = new ADParam(3, "b1splash", null);
        manager.openSplash(activity, "b1splash", adParam, false);
        idle(500);
        ((ViewGroup) onScreen("splash")).getChildAt(0).performClick();
        // A pause and resume after the click closes the splash and removes its holder.
        controller.pause().resume();
        assertEquals(ADParam.STATUS_CLOSED, adParam.getStatus());
        assertNull(onScreen("splash"));
    }

    @Test
    public void interstitialPolledReadyThenShownClickedClosed()
    {
        startGamePastSplash();
        ADParam adParam = new ADParam(4, "b1inter", null);
        manager.loadIntersitial(activity, adParam);
        idle(500);
        // Still STATUS_NONE at 500 ms, because readiness is polled and the ad reports ready
        // between 500 and 1100 ms.
        assertEquals(ADParam.STATUS_NONE, adParam.getStatus());
        idle(600);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, adParam.getStatus());
        manager.openIntersitial(activity, adParam);
        // The open result is set synchronously during the open call.
        assertEquals(ADParam.OPEN_SUCCESS, adParam.getOpenStatus());
        // Taps the ad inside its dialog, then dismisses the dialog; the 100 ms lets the close
        // report run.
        tapLatestDialog().dismiss();
        idle(100);
        assertTrue(adParam.isClicked());
        assertOutcome(adParam, ADParam.STATUS_CLOSED, ADParam.OPEN_SUCCESS);
    }

    @Test
    public void openBeforeLoadFailsForInterstitialVideoAndMsg()
    {
        startGamePastSplash();
        ADParam inter = new ADParam(4, "b1inter", null);
        manager.loadIntersitial(activity, inter);
        // The interstitial is opened straight after its load, before any answer; the video is
        // opened with no load at all.
        manager.openIntersitial(activity, inter);
        ADParam video = new ADParam(5, "b1video", null);
        manager.openVideo(activity, video);
        ADParam msg = new ADParam(6, "b1msg", null);
        manager.loadMsg(activity, msg);
        manager.openMsg(activity, msg);
        assertEquals(ADParam.OPEN_FAIL, inter.getOpenStatus());
        assertEquals(ADParam.OPEN_FAIL, video.getOpenStatus());
        assertEquals(ADParam.OPEN_FAIL, msg.getOpenStatus());
        // The native slot was closed with no ad, so the next load requests again.
        ADParam again = new ADParam(6, "b1msg", null);
        manager.loadMsg(activity, again);
        assertEquals(ADParam.STATUS_NONE, again.getStatus());
    }

    @Test
    public void videoWatchedToTheEndRewardsAndRestoresVolume()
    {
        startGamePastSplash();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Music volume is 7 before the open, is lowered during play, and is expected back at 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ADParam adParam = new ADParam(5, "b1video", null);
        manager.loadVideo(activity, adParam);
        idle(1100);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, adParam.getStatus());
        manager.openVideo(activity, adParam);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // 3100 ms of play runs the video to its end, and the end restores the volume held at open.
        idle(3100);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        // Closing after the end keeps OPEN_SUCCESS, the rewarded outcome.
        assertOutcome(adParam, ADParam.STATUS_CLOSED, ADParam.OPEN_SUCCESS);
    }

    @Test
    public void videoClosedEarlyOrFailedGivesNoReward()
    {
        startGamePastSplash();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        ADParam adParam = new ADParam(5, "b1video", null);
        manager.loadVideo(activity, adParam);
        idle(1100);
        manager.openVideo(activity, adParam);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        idle(1000);
        // Closed after 1 s, before the video has ended.
        ShadowDialog.getLatestDialog().dismiss();
        idle(3000);
        // An early close shows the no-reward toast, marks the open as OPEN_FAIL and still restores
        // the volume of 6.
        assertEquals("没观看完视频，无法获得奖励", ShadowToast.getTextOfLatestToast());
        assertOutcome(adParam, ADParam.STATUS_CLOSED, ADParam.OPEN_FAIL);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A failed load drops its own entry, so the next load of that code requests again, and
        // leaves the placement loaded after it alone.
        ADParam failed = new ADParam(7, "", null);
        manager.loadVideo(activity, failed);
        ADParam next = new ADParam(8, "b1video", null);
        manager.loadVideo(activity, next);
        idle(1100);
        assertOutcome(failed, ADParam.STATUS_LOAD_FAIL, ADParam.OPEN_NONE);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, next.getStatus());
        ADParam again = new ADParam(9, "", null);
        manager.loadVideo(activity, again);
        // STATUS_NONE right away shows that a fresh request went out rather than an answer from
        // the failed entry.
        assertEquals(ADParam.STATUS_NONE, again.getStatus());
    }

    @Test
    public void bannerShownBottomCentreClickedAndClosed()
    {
        startGamePastSplash();
        ADParam adParam = new ADParam(6, "b1banner", null);
        manager.loadBanner(activity, adParam);
        // The banner load reports success synchronously, unlike the polled interstitial and video.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, adParam.getStatus());
        manager.openBanner(activity, adParam);
        ViewGroup layout = (ViewGroup) onScreen("banner50");
        ATBannerView banner = (ATBannerView) layout.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // The height is 50 dp converted with the same rounding as AdUtils.dip2px, and the banner
        // is pinned to the bottom centre.
        assertEquals(Math.round(50 * activity.getResources().getDisplayMetrics().density), lp.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        idle(500);
        assertEquals(ADParam.OPEN_SUCCESS, adParam.getOpenStatus());
        // Child 0 is the tappable view that ATBannerView adds once the ad fills.
        banner.getChildAt(0).performClick();
        assertTrue(adParam.isClicked());
        manager.closeBanner(adParam);
        // The close is synchronous: the status changes and the holder goes in the same call.
        assertEquals(ADParam.STATUS_CLOSED, adParam.getStatus());
        assertNull(onScreen("banner50"));
    }

    @Test
    public void bannerSecondOpenPendsAndFailedLoadFailsOpen()
    {
        startGamePastSplash();
        manager.openBanner(activity, new ADParam(6, "b1banner", null));
        idle(500);
        View first = onScreen("banner50");
        ADParam pending = new ADParam(7, "b1banner2", null);
        // A second open while a banner is up leaves the first view in place and changes neither
        // status nor open result of the new request.
        manager.openBanner(activity, pending);
        idle(500);
        assertSame(first, onScreen("banner50"));
        assertOutcome(pending, ADParam.STATUS_NONE, ADParam.OPEN_NONE);
        // Closes the pending request before the empty-code case that follows.
        manager.closeBanner(pending);

        ADParam failing = new ADParam(8, "", null);
        // An empty code makes the banner load fail, which also fails the open and leaves no holder
        // on screen.
        manager.openBanner(activity, failing);
        idle(500);
        assertOutcome(failing, ADParam.STATUS_LOAD_FAIL, ADParam.OPEN_FAIL);
        assertNull(onScreen("banner50"));
    }

    @Test
    public void msgPlacedFromValuesOverHiddenBannerThenClosed()
    {
        startGamePastSplash();
        manager.openBanner(activity, new ADParam(6, "b1banner", null));
        Map<String, String> values = new HashMap<>();
        values.put("width", "600");
        values.put("x", "10");
        values.put("y", "200");
        ADParam adParam = new ADParam(7, "b1msg", values);
        manager.loadMsg(activity, adParam);
        idle(500);
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, adParam.getStatus());
        manager.openMsg(activity, adParam);
        View msg = onScreen("msg");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) msg.getLayoutParams();
        // Width and left margin come straight from the values; the height of 603 and the top of
        // 125 (200 - 70 - 5) are what the manager derives from them.
        assertEquals(Arrays.asList(600, 603, 10, 200 - 70 - 5), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        // The banner is hidden while the native ad is shown and becomes visible again after the
        // close below.
        assertEquals(View.GONE, onScreen("banner50").getVisibility());
        idle(100);
        assertEquals(ADParam.OPEN_SUCCESS, adParam.getOpenStatus());
        TextView title = msg.findViewById(R.id.native_title);
        // The SDK names its native ad "Native ad " plus the code, and NativeDemoRender puts that
        // name in the title.
        assertEquals("Native ad b1msg", title.getText().toString());
        // The title is one of the click views from getClickView, so tapping it counts as a click
        // on the ad.
        title.performClick();
        assertTrue(adParam.isClicked());
        // The close control runs NativeDemoRender's close callback, which removes the native ad
        // and brings back the banner.
        msg.findViewById(R.id.native_close).performClick();
        assertEquals(ADParam.STATUS_CLOSED, adParam.getStatus());
        assertNull(onScreen("msg"));
        assertEquals(View.VISIBLE, onScreen("banner50").getVisibility());
    }

    @Test
    public void emptyPlacementCodeFailsItsLoad()
    {
        startGamePastSplash();
        ADParam msg = new ADParam(7, "", null);
        manager.loadMsg(activity, msg);
        ADParam inter = new ADParam(4, "", null);
        manager.loadIntersitial(activity, inter);
        ADParam next = new ADParam(5, "b1inter", null);
        manager.loadIntersitial(activity, next);
        idle(1100);
        assertEquals(ADParam.STATUS_LOAD_FAIL, msg.getStatus());
        assertEquals(ADParam.STATUS_LOAD_FAIL, inter.getStatus());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, next.getStatus());
        // The failed empty-code interstitial does not fail the b1inter load made after it.
        assertFalse(logged("ADManager", "ADTJ code=b1inter load fail"));

        // A failed code is requested again on its next load.
        ADParam msgAgain = new ADParam(7, "", null);
        manager.loadMsg(activity, msgAgain);
        ADParam interAgain = new ADParam(4, "", null);
        manager.loadIntersitial(activity, interAgain);
        assertEquals(ADParam.STATUS_NONE, msgAgain.getStatus());
        assertEquals(ADParam.STATUS_NONE, interAgain.getStatus());
    }

    @Test
    public void lifecycleReachesNativeAdAndDestroyStopsEverything()
    {
        startGamePastSplash();
        ADParam msg = new ADParam(7, "b1msg", null);
        manager.loadMsg(activity, msg);
        idle(500);
        manager.openMsg(activity, msg);
        manager.openBanner(activity, new ADParam(6, "b1banner", null));
        idle(500);
        ATBannerView banner = (ATBannerView) ((ViewGroup) onScreen("banner50")).getChildAt(0);
        controller.pause();
        // Pausing the activity reaches the native ad that is on screen.
        assertTrue(logged("TopOnSdk", "native ad paused: Native ad b1msg"));
        View gameView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View close = onScreen("msg").findViewById(R.id.native_close);
        // Moves focus onto the ad's close control so the test can see the resume hand focus back
        // to the game view.
        close.setFocusableInTouchMode(true);
        assertTrue(close.requestFocus());
        controller.resume();
        assertTrue(logged("TopOnSdk", "native ad resumed: Native ad b1msg"));
        // The resume called resetGameFocus, so child 0, the game view, holds focus again.
        assertTrue(gameView.isFocused());

        ADParam inter = new ADParam(4, "b1inter", null);
        // Loaded just before destroy, so the answer never arrives and the status stays NONE.
        manager.loadIntersitial(activity, inter);
        controller.pause().stop().destroy();
        // Fake time runs past any pending answer.
        idle(2000);
        assertTrue(logged("TopOnSdk", "native ad destroyed: Native ad b1msg"));
        // Destroy reached the banner view, which empties it.
        assertEquals(0, banner.getChildCount());
        assertEquals(ADParam.STATUS_NONE, inter.getStatus());
        assertNotSame(manager, TopOnAdManager.getInstance());
    }
}
