package com.google.extra.platform;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the platform library's device and channel helpers, read from the running app.
 */
public class Utils
{
    /**
     * The device IMEI, null where the device gives none.
     */
    public static String get_imei()
    {
        Application app = ActivityThread.currentApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony.getImei();
    }

    /**
     * The app's own channel: the CHANNEL meta-data of the manifest, "" when it has none.
     */
    public static String getChannel()
    {
        Application app = ActivityThread.currentApplication();
        try
        {
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = metaData == null ? null : metaData.getString("CHANNEL");
            if (channel != null)
            {
                return channel;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
        }
        return "";
    }
}
