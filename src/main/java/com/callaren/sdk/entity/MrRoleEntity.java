/*
 * Mutable bean of one role report, filled by the game and passed through sendRoleCreateData or
 * sendRoleLoginData. Every field is a String, levels included.
 */
package com.callaren.sdk.entity;

/**
 * 游戏角色信息
 */
public class MrRoleEntity {

    /** 角色id */
    private String roleid;

    /** 区服id */
    private String serverId;

    /** 角色等级 */
    private String roleLevel;

    /** 角色名 */
    private String roleName;

    /** VIP等级 */
    private String vipLevel;

    /** 上报类型：create 创建角色，login 角色登录 */
    private String type;

    /** 用户id */
    private String userid;

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * A level is text, so compare it only after parsing: as strings, "10" sorts before "9".
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Also text, so parse it before comparing, as with the role level.
     */
    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
