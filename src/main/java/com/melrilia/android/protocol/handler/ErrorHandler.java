/*
 * Builds an ErrorInfo from an API response only when the response's "error" flag is true, copying
 * the two header texts and the detail. Otherwise it returns null, which callers take as success.
 * One shared instance comes from getInstance.
 */
package com.melrilia.android.protocol.handler;

import com.melrilia.android.protocol.entity.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorHandler {

    private static final ErrorHandler instance = new ErrorHandler();

    public static ErrorHandler getInstance() {
        return instance;
    }
    
    protected ErrorHandler() {
    }

    protected static final String ERROR_KEY = "error";

    protected static final String HEADER1_KEY = "error_header1";

    protected static final String HEADER2_KEY = "error_header2";

    protected static final String DETAIL_KEY = "error_detail";
    
    public ErrorInfo handleError(JSONObject jsonResponse) throws JSONException {
        
        ErrorInfo errorInfo = null;
        // A missing "error" key counts as false, so such responses yield null.
        if(jsonResponse.optBoolean(ERROR_KEY)) {
            errorInfo = new ErrorInfo();
            // optString gives an empty string for a missing key, so an absent header is stored as
            // empty text.
            String header1 = jsonResponse.optString(HEADER1_KEY);
            if(header1 != null) {
                errorInfo.header1 = header1;
            }
            String header2 = jsonResponse.optString(HEADER2_KEY);
            if(header2 != null) {
                errorInfo.header2 = header2;
            }
            String detail = jsonResponse.optString(DETAIL_KEY);
            if(detail != null) {
                errorInfo.detail = detail;
            }
        }
        
        return errorInfo;
    }

}
