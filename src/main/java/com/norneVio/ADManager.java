/*
 * Keeps the game's activity and stacks ad views over its content frame, tagging each with the name
 * of its screen position so that at most one view stands per position. closeAd removes a view by
 * that tag, and resetGameFocus hands focus back to the game view underneath. Every view method
 * reads the content through the stored activity, so setActivity must come first. The ad layer's
 * load, show and click reports and its init report only produce log lines here.
 */
package com.norneVio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLog;

/**
 * The game's side of the ad layer: it holds the game's activity, puts ad views over its content
 * under the names of their places on the screen, and hears the ad layer's events.
 */
public class ADManager
{
    private static final String TAG = "ADManager";
    private static final String[] EVENT_TYPES = {"load", "show", "click"};
    private static ADManager mInstance;
    private Activity mActivity;

    public static ADManager getInstance()
    {
        if (mInstance == null)
        {
            // Created lazily on the first call; later calls return the same manager.
            mInstance = new ADManager();
        }
        return mInstance;
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public void addView(String position, View view)
    {
        // With no params given, the ad view fills the whole content frame.
        addView(position, view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The view is tagged with its position, so closeAd of the same name finds it on the screen. A
     * view already standing under that name is taken off first.
     */
    public void addView(String position, View view, ViewGroup.LayoutParams layoutParams)
    {
        // Closing first keeps one view per tag; findViewWithTag returns only one match, so a
        // second view under the same tag could never be closed.
        closeAd(position);
        view.setTag(position);
        getContent().addView(view, layoutParams);
        VigameLog.i(TAG, "addView " + position);
    }

    public void closeAd(String position)
    {
        // The search covers the whole content tree, so the view is removed through its own parent,
        // which need not be the content frame.
        View view = getContent().findViewWithTag(position);
        if (view != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
            VigameLog.i(TAG, "closeAd " + position);
        }
    }

    /**
     * The game's view is the first child of the activity's content; the ads stand above it.
     */
    public void resetGameFocus()
    {
        ViewGroup content = getContent();
        if (content.getChildCount() > 0)
        {
            // Child 0 is the game view because setContentView put it there and addView only
            // appends ads after it.
            content.getChildAt(0).requestFocus();
        }
    }

    /**
     * type: 0 load, 1 show, 2 click; result: 1 success, 0 fail.
     */
    public void onADTJ(ADParam adParam, int type, int result)
    {
        // type indexes EVENT_TYPES, so only 0 to 2 are valid; any result other than 1 logs as
        // fail. For example, type 1 with result 1 logs "ADTJ code=b1splash show success", the line
        // the tests look for.
        VigameLog.i(TAG, "ADTJ code=" + adParam.getCode() + " " + EVENT_TYPES[type] + " " + (result == 1 ? "success" : "fail"));
    }

    public void onADAgentInitFinish(Object agent)
    {
        VigameLog.i(TAG, "ad agent init finished");
    }

    private ViewGroup getContent()
    {
        return mActivity.findViewById(android.R.id.content);
    }
}
