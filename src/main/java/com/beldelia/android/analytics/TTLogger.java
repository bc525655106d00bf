/*
 * Static front for one shared TTDataCollector. The collector is created by the first initLog call
 * only, and later calls with other credentials are ignored. Every other method does nothing until
 * initLog has run, so events logged earlier are dropped.
 */
package com.beldelia.android.analytics;

import android.content.Context;

import java.util.Map;

public class TTLogger {
    private static TTDataCollector dataCollector;
    
    public static void initLog(Context context, String webAppId, String secretKey) {
        // The first call wins; the context and keys passed to that call stay in use for the life
        // of the process.
        if(dataCollector==null) {
            dataCollector = new TTDataCollector();
            dataCollector.initLog(context, webAppId, secretKey);
        }
    }
    
    /**
     * @param idType id type name
     * @param uid user id
     */
    public static void setUID(String idType, String uid) {
        if(dataCollector!=null) dataCollector.setUID(idType, uid);
    }
    
    public static void logEvent(String currEvent, String paramName, String paramValue) {
        if(dataCollector!=null) dataCollector.logEvent(currEvent, paramName, paramValue);
    }
    
    public static void logEvent(String currEvent, Map<String, String> paramList) {
        if(dataCollector!=null) dataCollector.logEvent(currEvent, paramList);
    }
    
    public static void logFlush() {
        if(dataCollector!=null) dataCollector.logFlush();
    }
    
    public static void setMaxEventsCount(int maxEventsCount) {
        if(dataCollector!=null) dataCollector.setMaxEventsCount(maxEventsCount);
    }
    
    public static void setCheckLocationFreq(int checkLocationFreq) {
        if(dataCollector!=null) dataCollector.setCheckLocationFreq(checkLocationFreq);
    }
    
}
