/*
 * Reads one integer under MrConstants._HAS_NEW_MESSAGE from the data object, defaulting to 0 when
 * absent, and returns it unchanged from getHasNew.
 */
package com.callaren.sdk.entity.response;

import com.callaren.sdk.config.MrConstants;

import org.json.JSONObject;

//是否有新消息
public class ResponseMessageHasNewData extends ResponseData  {

    private int hasNew;

    public ResponseMessageHasNewData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {

        hasNew = jsonData.optInt(MrConstants._HAS_NEW_MESSAGE,0);
    }

    public int getHasNew() {
        return hasNew;
    }

}
