/*
 * Fetches a JSON document in the background from the URL given as the first parameter. It reads
 * hideSubject from its data object and caches the result in DataCacheHandler on the main thread.
 */
package com.callaren.sdk.model.init;

import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.HttpUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.async.AsyncTaskResult;
import com.callaren.sdk.utils.async.AsyncTaskRun;
import com.callaren.sdk.utils.async.CustomAsyncTask;

import org.json.JSONObject;

/**
 * 功能描述: 请求游戏展示信息并缓存
 *
 */
public class MrGameShowInfoModel extends CustomAsyncTask<String, MrGameShowInfoModel.MrGameShowInfo> {

    public MrGameShowInfoModel() {
        super(new AsyncTaskRun<String, MrGameShowInfo>() {
            @Override
            public MrGameShowInfo doInBackground(String[] params) {
                String result = HttpUtil.requestGet(params[0], null);
                try {
                    // A body that cannot be parsed, null included, throws here and is caught
                    // below, giving null.
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    if (data != null) {
                        return new MrGameShowInfo(data.optInt("hideSubject", 0));
                    }
                } catch (Exception e) {
                    MrLogger.e("game show info: " + e.getMessage());
                }
                // Returned for a missing data object and for any failure.
                return null;
            }
        }, new AsyncTaskResult<MrGameShowInfo>() {
            @Override
            public void onPostExecute(MrGameShowInfo result) {
                // A null result is not cached, so a failed request leaves earlier cached info in
                // place.
                if (result != null) {
                    DataCacheHandler.setMrGameShowInfo(result);
                }
            }
        });
    }

    /**
     * 游戏展示信息
     */
    public static class MrGameShowInfo {

        /** 1 隐藏主体信息 */
        private int hideSubject;

        public MrGameShowInfo(int hideSubject) {
            this.hideSubject = hideSubject;
        }

        public int getHideSubject() {
            return hideSubject;
        }
    }
}
