package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Part of the ad SDK stand-in: the plain views that stand for an ad's creative.
 */
public class AdViews
{
    /**
     * A solid label standing for an ad; a tap on it is the ad's click.
     */
    public static TextView label(Context context, String text, int color, View.OnClickListener onClick)
    {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setOnClickListener(onClick);
        return view;
    }

    /**
     * A full-screen dialog holding such a label; dismissing it is the ad's close.
     */
    public static Dialog dialog(Activity activity, String text, View.OnClickListener onClick, DialogInterface.OnDismissListener onDismiss)
    {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(label(activity, text, 0xFF37474F, onClick));
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
