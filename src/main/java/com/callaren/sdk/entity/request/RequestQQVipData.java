/*
 * Builds the QQ-member gift request entirely from cached state: no data is passed in, and
 * buildRequestParams reads the logged-in role, the init settings and the user id from
 * DataCacheHandler when the map is built.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.MrRequestMap;

/** QQ会员礼包
 */
public class RequestQQVipData extends RequestData {

    public RequestQQVipData(Context mCtx) {
        super(mCtx);
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        // Both lookups happen at build time, so the map reflects the cache at that moment. A login
        // role and an init entity must already be cached, since a null from either fails with
        // NullPointerException on the lines below.
        MrRoleEntity roleEntity = DataCacheHandler.getLoginRoleInfo();
        MrInitEntity initEntity = DataCacheHandler.getMrInitEntity();
        MrRequestMap paramsMap = super.buildRequestParams();
        paramsMap.put("serverid",roleEntity.getServerId());
        paramsMap.put("roleid",roleEntity.getRoleid());
        paramsMap.put("rolename",roleEntity.getRoleName());
        paramsMap.put("rolelevel",roleEntity.getRoleLevel());
        paramsMap.put("notifyurl",initEntity.getGiftNotifyUrl());
        paramsMap.put("userid",DataCacheHandler.getUserid());
        return paramsMap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/gift/?ct=QQVip";
    }
}
