package com.libVigame;

import android.util.Log;

/**
 * Stand-in for the engine's logger: it writes through android.util.Log.
 */
public class VigameLog
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void i(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void e(String tag, String message)
    {
        Log.e(tag, message);
    }
}
