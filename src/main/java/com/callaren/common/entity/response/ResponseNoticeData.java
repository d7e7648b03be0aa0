/*
 * Parses the notice answer into an id and a message. A missing key gives an empty string, which
 * CommonMrSdk.showNotice takes as no notice.
 */
package com.callaren.common.entity.response;

import com.callaren.sdk.entity.response.ResponseData;

import org.json.JSONObject;

/**
 * The game notice of RequestNoticeData: its id and its HTML message. Without a notice both are
 * empty.
 */
public class ResponseNoticeData extends ResponseData {

    private String mId;
    private String mMessage;

    public ResponseNoticeData(String jsonStr) {
        super( jsonStr );
    }

    @Override
    protected void parseData(JSONObject data) {
        // optString with an empty default means an absent id reads as "" rather than throwing.
        mId = data.optString( "id", "" );
        mMessage = data.optString( "message", "" );
    }

    public String getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }
}
