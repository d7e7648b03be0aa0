/*
 * Turns the notice array in the data object, read under MrConstants._MESSAGE_LIST, into a list of
 * MrMessageEntity values, one per array element and in array order.
 */
package com.callaren.sdk.entity.response;

import com.callaren.sdk.config.MrConstants;
import com.callaren.sdk.entity.MrMessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//查询公告信息列表
public class ResponseMessageListData extends ResponseData {

    /**
     * Package-private; null until parseData runs, so it stays null when the reply has no data
     * object.
     */
    List<MrMessageEntity> messageEntityList;

    public ResponseMessageListData(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {

        JSONArray  jsonArray = jsonData.optJSONArray(MrConstants._MESSAGE_LIST);

        // A fresh list each call; if reading an element throws, ResponseData catches the exception
        // and the list keeps the entries added before it.
        messageEntityList = new ArrayList<>();

        for(int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonItem = jsonArray.optJSONObject(i);

            MrMessageEntity entity =   new MrMessageEntity();

            entity.setId(jsonItem.optInt(MrConstants._MESSAGE_ID));
            entity.setType(jsonItem.optInt(MrConstants._MESSAGE_TYPE));
            entity.setTitle(jsonItem.optString(MrConstants._MESSAGE_TITLE));
            entity.setDigest(jsonItem.optString(MrConstants._MESSAGE_DIGEST));
            entity.setIsRead(jsonItem.optInt(MrConstants._MESSAGE_ISREAD));
            entity.setCreateTime(jsonItem.optLong(MrConstants._MESSAGE_CREATETIME));

            messageEntityList.add(entity);
        }
    }

    public List<MrMessageEntity> getMessageEntityList() {
        return messageEntityList;
    }

}
