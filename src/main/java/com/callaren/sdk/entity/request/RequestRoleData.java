/*
 * Reports a game role to the role endpoint. The MrRoleEntity is kept by reference, and its getters
 * are read only when buildRequestParams runs.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.utils.MrRequestMap;

/**
 * 角色信息请求数据
 */
public class RequestRoleData extends RequestData {

    /**
     * Stored as a reference, so changes made to the entity after construction show up in the next
     * built map.
     */
    private MrRoleEntity mrRoleEntity;

    public RequestRoleData(Context ctx, MrRoleEntity mrRoleEntity) {
        super(ctx);

        this.mrRoleEntity = mrRoleEntity;
    }

    @Override
    public MrRequestMap buildRequestParams() {

        MrRequestMap mrmap = super.buildRequestParams();

        mrmap.put("roleid",mrRoleEntity.getRoleid());
        // Keys here use underscores (role_name, role_level, vip_level), unlike the rolename and
        // rolelevel keys of the order and gift requests.
        mrmap.put("role_name",mrRoleEntity.getRoleName());
        mrmap.put("role_level",mrRoleEntity.getRoleLevel());
        mrmap.put("serverid",mrRoleEntity.getServerId());
        mrmap.put("vip_level",mrRoleEntity.getVipLevel());
        mrmap.put("type",mrRoleEntity.getType());
        mrmap.put("userid",mrRoleEntity.getUserid());

        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://api.vendor.example/role/?ct=role";
    }
}
