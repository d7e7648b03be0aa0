/*
 * Keeps one string from the reply's data object, read under the MrConstants._WX_CODE key.
 */
package com.callaren.sdk.entity.response;

import com.callaren.sdk.config.MrConstants;

import org.json.JSONObject;

public class ResponeWxCodeData extends ResponseData {

    private String image;

    public ResponeWxCodeData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Every backslash is removed, so an escaped "a\/b" becomes "a/b"; a missing key yields an
        // empty string.
        image = jsonData.optString(MrConstants._WX_CODE).replace("\\","");
    }

    public String getImage() {
        return image;
    }
}
