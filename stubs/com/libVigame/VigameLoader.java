package com.libVigame;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the engine's loader: the game's launch view is a plain view of one solid colour.
 */
public class VigameLoader
{
    public static View createSplashView(Activity activity)
    {
        View view = new View(activity);
        view.setBackgroundColor(0xFF0D47A1);
        return view;
    }
}
