/*
 * Holds one ad request: an id, a placement code and string values that are fixed at creation. It
 * also tracks three outcomes that change independently: the load or close status, the open result
 * and whether the ad was clicked. The ad layer sets each outcome and each change is logged with
 * the code. The STATUS_ and OPEN_ constants are separate scales, so setting one never changes the
 * other.
 */
package com.norneVio;

import com.libVigame.VigameLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request of the game: the ad layer reports its load status, its open result and its
 * clicks here, and the game reads them back.
 */
public class ADParam
{
    private static final String TAG = "ADParam";

    /**
     * Load results and closing share one field, so closing overwrites the load result with
     * STATUS_CLOSED.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOAD_SUCCESS = 1;
    public static final int STATUS_LOAD_FAIL = 2;
    public static final int STATUS_CLOSED = 3;

    public static final int OPEN_NONE = 0;
    public static final int OPEN_SUCCESS = 1;
    public static final int OPEN_FAIL = 2;

    private final int mId;
    private final String mCode;
    /**
     * A private copy, so later changes to the caller's map are not seen here; a null map leaves it
     * empty.
     */
    private final Map<String, String> mValues = new HashMap<>();
    private int mStatus = STATUS_NONE;
    private int mOpenStatus = OPEN_NONE;
    /**
     * Once set, it stays true; nothing clears it.
     */
    private boolean mClicked = false;

    public ADParam(int id, String code, Map<String, String> values)
    {
        mId = id;
        mCode = code;
        if (values != null)
        {
            mValues.putAll(values);
        }
    }

    public int getId()
    {
        return mId;
    }

    /**
     * The placement id.
     */
    public String getCode()
    {
        return mCode;
    }

    /**
     * "" when the request carries no such value.
     */
    public String getValue(String name)
    {
        String value = mValues.get(name);
        // A missing name gives "" rather than null, so callers that parse numbers from a value
        // must handle the empty string.
        return value == null ? "" : value;
    }

    public void setStatusLoadSuccess()
    {
        setStatus(STATUS_LOAD_SUCCESS, "load success");
    }

    public void setStatusLoadFail()
    {
        setStatus(STATUS_LOAD_FAIL, "load fail");
    }

    public void setStatusClosed()
    {
        setStatus(STATUS_CLOSED, "closed");
    }

    public void openSuccess()
    {
        mOpenStatus = OPEN_SUCCESS;
        VigameLog.i(TAG, "code=" + mCode + " open success");
    }

    public void openFail()
    {
        mOpenStatus = OPEN_FAIL;
        VigameLog.i(TAG, "code=" + mCode + " open fail");
    }

    public void onClicked()
    {
        mClicked = true;
        VigameLog.i(TAG, "code=" + mCode + " clicked");
    }

    public int getStatus()
    {
        return mStatus;
    }

    public int getOpenStatus()
    {
        return mOpenStatus;
    }

    public boolean isClicked()
    {
        return mClicked;
    }

    private void setStatus(int status, String name)
    {
        // The setters may run in any order; each one simply overwrites the status, with no check
        // on what it was before.
        mStatus = status;
        VigameLog.i(TAG, "code=" + mCode + " status " + name);
    }
}
