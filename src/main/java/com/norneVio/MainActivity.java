/*
 * Starts the game: it shows a plain focusable view as the game, registers itself with ADManager,
 * and initialises the ad manager with the app id and key read from resources. The launch splash is
 * requested only from the init callback, so it never runs before init has finished. Pause, resume
 * and destroy are forwarded to the ad manager.
 */
package com.norneVio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.anythink.sdk.R;
import com.norneVio.ADAgents.TopOnAdManager;

/**
 * The game's launcher: it hands ADManager the activity, initialises the ad layer and, once that is
 * done, opens the launch splash.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View gameView = new View(this);
        gameView.setBackgroundColor(0xFF263238);
        // Focusable in touch mode so that resetGameFocus can take focus back from ad views.
        gameView.setFocusableInTouchMode(true);
        setContentView(gameView);
        // Must come before init, because the ad views are put on screen through ADManager, which
        // reads this activity.
        ADManager.getInstance().setActivity(this);
        TopOnAdManager.getInstance().init(this, getString(R.string.topon_app_id), getString(R.string.topon_app_key), new TopOnAdManager.OnInitCallback()
        {
            @Override
            public void onInited()
            {
                TopOnAdManager.getInstance().loadSplash(MainActivity.this, new ADParam(0, getString(R.string.splash_placement), null));
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        TopOnAdManager.getInstance().onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        TopOnAdManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy()
    {
        // Called ahead of super.onDestroy, unlike pause and resume, so the manager releases its
        // ads before the activity finishes being destroyed.
        TopOnAdManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
