/*
 * Update-check reply holding a force flag, download url, description text and the file's
 * "file_md5" and "file_size" values, all read from the data object.
 */
package com.callaren.sdk.entity.response;

import org.json.JSONObject;

public class ResposeIsForceUpdate extends ResponseData {

    private int isForceUpdate;
    private String content;
    private String url;

    private String fileMD5;
    private String fileSize;


    public ResposeIsForceUpdate(String data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject jsonData) {

        // The flag defaults to 0 when absent; file size is kept as the raw string, so callers must
        // convert it themselves.
        isForceUpdate = jsonData.optInt("is_force_update", 0);
        url = jsonData.optString("url", "");
        content = jsonData.optString("content", "");

        fileMD5 = jsonData.optString("file_md5", "");
        fileSize = jsonData.optString("file_size", "");

    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getFileSize() {
        return fileSize;
    }
}
