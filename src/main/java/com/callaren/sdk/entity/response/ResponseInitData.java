/*
 * Holds startup switches from the data object: four integer open flags, a float name and a logo
 * value, each defaulting to 0 or an empty string when its key is absent.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResponseInitData extends ResponseData {

    private int isLoginOpen;
    private int isGiftOpen;
    private int isFloatOpen;
    private int isCenterOpen;
    private String floatName;
    private int logo;


    public ResponseInitData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        isLoginOpen = jsonData.optInt("isLoginOpen", 0);
        isGiftOpen = jsonData.optInt("isGiftOpen", 0);
        isFloatOpen = jsonData.optInt("isFloatOpen", 0);
        isCenterOpen = jsonData.optInt("isCenterOpen", 0);
        floatName = jsonData.optString("floatName", "");
        logo = jsonData.optInt("logo", 0);
    }

    public int getIsLoginOpen() {
        return isLoginOpen;
    }

    public int getIsGiftOpen() {
        return isGiftOpen;
    }

    public int getIsFloatOpen() {
        return isFloatOpen;
    }

    public int getIsCenterOpen() {
        return isCenterOpen;
    }

    public String getFloatName() {
        return floatName;
    }

    public int getLogo() {
        return logo;
    }

    /**
     * Lets callers replace the parsed login flag after construction; it is the only setter, so the
     * other fields keep their parsed values.
     */
    public void setIsLoginOpen(int isLoginOpen) {
        this.isLoginOpen = isLoginOpen;
    }
}
