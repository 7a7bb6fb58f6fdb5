/*
 * Holds the settings for one SDK, identified by a class name: the app key, app id, channel id,
 * debug and exception-report flags, and extra key-value pairs, all filled in through setters after
 * construction.
 */
package com.pelvotia.lib;

import java.util.HashMap;

public class SDKConfig {
    protected String mClassName;
    protected String mAppKey;
    protected String mAppid;
    protected boolean mDebugOption;
    protected boolean mExceptionReportEnabled;
    protected String mChannelId;
    /**
     * Stays null until the first addOtherInfo call creates it.
     */
    protected HashMap<String , String> mOtherInfo;

    /**
     * Only the class name is set here, so the strings stay null and both flags stay false until
     * their setters run.
     */
    public SDKConfig(String className) {
        mClassName = className;
    }

    public String getClassName()
    {
        return mClassName;
    }

    public void setAppKey(String appKey)
    {
        mAppKey = appKey;
    }

    public String getAppKey()
    {
        return mAppKey;
    }

    public void setAppid(String appid)
    {
        mAppid = appid;
    }

    public String getAppid()
    {
        return mAppid;
    }

    public void setDebugOption(boolean debug)
    {
        mDebugOption = debug;
    }

    public boolean getDebugOption()
    {
        return mDebugOption;
    }

    public void setExceptionReportEnabled(boolean enabled)
    {
        mExceptionReportEnabled = enabled;
    }

    public boolean getExceptionReportEnabled()
    {
        return mExceptionReportEnabled;
    }

    public void setChannelId(String channelId)
    {
        mChannelId = channelId;
    }

    public String getChannelId()
    {
        return mChannelId;
    }

    public void addOtherInfo(String key, String value)
    {
        if(mOtherInfo == null)
            mOtherInfo = new HashMap<String, String>();

        // Adding an existing key replaces its earlier value, since HashMap.put overwrites.
        mOtherInfo.put(key, value);
    }

}
