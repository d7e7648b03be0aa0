/*
 * Reads one notice's id, type, title, content and creation time from the data object, using key
 * names kept in MrConstants.
 */
package com.callaren.sdk.entity.response;

import com.callaren.sdk.config.MrConstants;

import org.json.JSONObject;

//查询公告信息详情
public class ResponseMessageDetailData extends ResponseData {

    private String title;

    private int messageId;

    private int messageType;

    private String content;

    private long createTime;

    public ResponseMessageDetailData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        // Missing numeric keys give 0 through optInt and optLong, and missing text keys give empty
        // strings, so a reply without these keys still builds an object.
        messageId   =   jsonData.optInt(MrConstants._MESSAGE_ID);
        messageType =   jsonData.optInt(MrConstants._MESSAGE_TYPE);
        title       =   jsonData.optString(MrConstants._MESSAGE_TITLE,"");
        content     =   jsonData.optString(MrConstants._MESSAGE_CONTENT,"");
        createTime  =   jsonData.optLong(MrConstants._MESSAGE_CREATETIME);
    }

    public String getTitle() {
        return title;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

}
