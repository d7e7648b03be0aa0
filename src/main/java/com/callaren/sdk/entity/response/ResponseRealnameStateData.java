/*
 * Reads a real-name status integer plus "fullname" and "idcardnum" strings from the data object; a
 * missing state gives 0 and missing strings give empty text.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseRealnameStateData extends ResponseData {

    private int state;
    private String fullname;
    private String idcardnum;

    public ResponseRealnameStateData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        state       = jsonData.optInt("state");
        fullname    = jsonData.optString("fullname");
        idcardnum   = jsonData.optString("idcardnum");
    }

    public int getState() {
        return state;
    }

    public String getFullname() {
        return fullname;
    }

    public String getIdcardnum() {
        return idcardnum;
    }
}
