/*
 * Keeps a "title" and "url" pair from the reply's data object, each an empty string when its key
 * is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseTermsData extends ResponseData {

    private String title;
    private String url;


    public ResponseTermsData(String data) {
        super(data);
    }


    @Override
    protected void parseData(JSONObject jsonData) {


        title = jsonData.optString("title", "");
        url = jsonData.optString("url", "");

    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
