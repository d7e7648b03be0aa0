/*
 * Holds one game purchase as plain mutable fields with getters and setters. Nothing is checked or
 * defaulted here, so unset ints read as 0 and unset strings as null. The class comment says the
 * values come from the page's pay message and are used to request the order and start the SDK
 * payment.
 */
package com.mivivan.myapplication;

/**
 * 游戏支付信息
 * Built from the pay message of the game page; used to request the order and start the SDK pay.
 */
public class PayInfo {
    private String userId;
    /**
     * An int, so one purchase can carry at most Integer.MAX_VALUE in the unit the getter's comment
     * names.
     */
    private int amount;
    /**
     * Stored and returned as given; nothing here restricts its values.
     */
    private int moduleType;
    private String productId;
    private String productName;
    private String productInfo;
    /**
     * Kept as an int, while roleId is a String; callers must convert whatever form the page sends.
     */
    private int serverId;
    private String serverName;
    /**
     * The setter stores the name with no trimming or length check.
     */
    private String roleName;
    private int roleLevel;
    private String roleId;
    /**
     * Carried alongside the user and role fields and only stored here.
     */
    private String gameToken;
    /**
     * Kept as text exactly as received; nothing here parses it as a time.
     */
    private String loginTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 金额（分）
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
