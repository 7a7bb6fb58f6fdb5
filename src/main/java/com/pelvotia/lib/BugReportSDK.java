/*
 * Base class for bug-report SDK wrappers: it stores an app id and key, and its reporting methods
 * are empty hooks for subclasses. The static uploadToBugReport wraps a message in an Exception and
 * passes it to reportException on each registered instance.
 */
package com.pelvotia.lib;

import java.util.HashMap;
import java.util.Iterator;

public class BugReportSDK extends ISDK {

    public String mAppId;

    public String mAppKey;

    public BugReportSDK() {
        super();
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public void prepare() {

    }

    /**
     * A null map does nothing. Every map value is cast to BugReportSDK, so a value of another ISDK
     * type throws ClassCastException. All instances get the same Exception, whose stack trace
     * starts in this method.
     */
    public static void uploadToBugReport(String s) {
        HashMap<String, ISDK> map = SDKCenter.bugReport();
        if(map != null)
        {
            Iterator<String> itr = map.keySet().iterator();
            Exception e = new Exception(s);
            while(itr.hasNext())
            {
                BugReportSDK instance = (BugReportSDK) map.get(itr.next());
                instance.reportException(e);
            }
        }
    }

    public void setUserIdentifier(String uid) {

    }

    public void setUserValue(String key, String value) {
    }

    public void setTag(int tag) {
    }

    public void reportException(Throwable t) {
    }

    public void reportExceptionWithCategory(int categoryKey, String categoryValue, String reason, String exceptionName,
                                            String exceptionReason, boolean terminateApp) {
    }
}
