package unnamed;

/**
 * Stand-in for the ad SDK's error: a code and a description of why a request or show failed.
 */
public class AdError
{
    private final String mCode;
    private final String mDesc;

    public AdError(String code, String desc)
    {
        mCode = code;
        mDesc = desc;
    }

    public String getCode()
    {
        return mCode;
    }

    public String getDesc()
    {
        return mDesc;
    }

    public String printStackTrace()
    {
        return "code[" + mCode + "] desc[" + mDesc + "]";
    }
}
