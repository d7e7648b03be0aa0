/*
 * Holds process-wide session state in static fields: the init response, login flags, user id,
 * chosen role, callbacks and display flags. Other code writes these through the setters and reads
 * them anywhere without an instance. Most feature checks derive from the cached init response and
 * return false while it is null, so they read as off until setResponseInitData is called. Nothing
 * here is synchronized or persisted, so values last only for the process and change only when set
 * again.
 */
package com.callaren.sdk.handler;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.callback.MrPayBack;
import com.callaren.sdk.entity.MrInitEntity;
import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.entity.response.ResponseInitData;
import com.callaren.sdk.model.init.MrGameShowInfoModel;

/**
 * 功能描述: 数据缓存逻辑
 *
 */
public class DataCacheHandler {

    private static String userid;
    private static ResponseInitData responseInitData;
    /**
     * Starts false and is flipped only by userLoginSuccess and userLogoutSuccess. It is separate
     * from the role check in isLogin.
     */
    private static boolean isUserLogined = false;
    private static boolean isOpenQQVip = false;
    private static boolean hasNewGift = false;
    private static MrRoleEntity loginRoleInfo;
    private static MrCallback<Void> logoutListener;
    private static MrInitEntity mrInitEntity;
    private static MrPayBack mrPayBack;
    private static MrGameShowInfoModel.MrGameShowInfo mrGameShowInfo;

    /**
     * Plain int store with default 0; its meaning comes from the callers of the setter.
     */
    private static int attachedDirection = 0;
    private static boolean hasNewMsg = false;

    public static int getAttachedDirection() {
        return attachedDirection;
    }

    public static void setAttachedDirection(int attachedDirection) {
        DataCacheHandler.attachedDirection = attachedDirection;
    }

    public static boolean getHasNewMsg() {
        return hasNewMsg;
    }

    public static void setHasNewMsg(boolean hasNewMsg) {
        DataCacheHandler.hasNewMsg = hasNewMsg;
    }

    /**
     * 设置缓存的支付回调
     *
     * @param mrPayBack cp支付回调
     */
    public static void setMrPayBack(MrPayBack mrPayBack) {
        DataCacheHandler.mrPayBack = mrPayBack;
    }

    /**
     * 获取缓存的支付回调
     *
     * @return cp支付回调
     */
    public static MrPayBack getMrPayBack() {
        return mrPayBack;
    }

    /**
     * 是否已登陆
     *
     * @return 已登陆true
     */
    public static boolean isUserLogined() {
        return isUserLogined;
    }

    /**
     * 设置用户登陆成功(登录or注册)
     */
    public static void userLoginSuccess() {
        isUserLogined = true;
    }

    /**
     * 修改用户为未登陆
     */
    public static void userLogoutSuccess() {
        isUserLogined = false;
    }

    /**
     * 是否QQ会员
     *
     * @return 是true
     */
    public static boolean isOpenQQVip() {
        return isOpenQQVip;
    }

    /**
     * 设置用户是否QQ会员
     *
     * @param isOpenQQVip 是否QQ会员
     */
    public static void setIsOpenQQVip(boolean isOpenQQVip) {
        DataCacheHandler.isOpenQQVip = isOpenQQVip;
    }

    /**
     * 是否还有新礼包
     *
     * @return 是true
     */
    public static boolean isHasNewGift() {
        return hasNewGift;
    }

    /**
     * 设置是否还有新礼包
     *
     * @param hasNewGift 是否还有新礼包
     */
    public static void setHasNewGift(boolean hasNewGift) {
        DataCacheHandler.hasNewGift = hasNewGift;
    }

    /**
     * 获取缓存的登陆用户选择的角色信息
     *
     * @return 登陆用户选择的角色信息
     */
    public static MrRoleEntity getLoginRoleInfo() {
        return loginRoleInfo;
    }

    /**
     * 设置缓存的登陆用户选择的角色信息
     *
     * @param loginRoleInfo 缓存的登陆用户选择的角色信息
     */
    public static void setLoginRoleInfo(MrRoleEntity loginRoleInfo) {
        DataCacheHandler.loginRoleInfo = loginRoleInfo;
    }

    /**
     * 获取缓存的初始化信息
     *
     * @return 缓存的初始化信息
     */
    public static MrInitEntity getMrInitEntity() {
        return mrInitEntity;
    }

    /**
     * 设置缓存的初始化信息
     *
     * @param mrInitEntity 缓存的初始化信息
     */
    public static void setMrInitEntity(MrInitEntity mrInitEntity) {
        DataCacheHandler.mrInitEntity = mrInitEntity;
    }

    /**
     * 获取缓存的初始化返回信息
     *
     * @return 缓存的初始化返回信息
     */
    public static ResponseInitData getResponseInitData() {
        return responseInitData;
    }

    /**
     * 缓存的初始化返回信息
     *
     * @param responseInitData 初始化返回信息
     */
    public static void setResponseInitData(ResponseInitData responseInitData) {
        DataCacheHandler.responseInitData = responseInitData;
    }

    /**
     * 获取登录注销监听
     *
     * @return 登录注销监听
     */
    public static MrCallback<Void> getLogoutListener() {
        return logoutListener;
    }

    /**
     * 设置登录注销监听
     *
     * @param logoutListener 登录注销监听
     */
    public static void setLogoutListener(MrCallback<Void> logoutListener) {
        DataCacheHandler.logoutListener = logoutListener;
    }

    /**
     * 获取缓存的用户id
     *
     * @return 用户id
     */
    public static String getUserid() {
        return userid;
    }

    /**
     * 设置缓存的用户id
     * @param userid 用户id
     */
    public static void setUserid(String userid) {
        DataCacheHandler.userid = userid;
    }

    /**
     * 是否初始化成功
     *
     * @return 是否初始化成功
     */
    public static boolean isInit() {
        // Becomes true once any non-null init response is cached; passing null to the setter makes
        // it false again.
        return responseInitData != null;
    }

    /**
     * 获取缓存的选择角色信息
     *
     * @return 是否已经登录
     */
    public static boolean isLogin() {
        // Tests the cached role, not isUserLogined, so it stays true after userLogoutSuccess until
        // the role is set to null.
        return loginRoleInfo != null;
    }

    /**
     * 是否开启登录校验
     *
     * @return true为开
     */
    public static boolean isLoginOpen() {
        // Only the value 1 counts as on. For example, 0 or 2 gives false, as does a null response.
        return responseInitData != null && responseInitData.getIsLoginOpen() == 1;
    }

    /**
     * 设置开启登录校验
     */
    public static void setIsLoginOpen() {
        // Dereferences the cached response without a null check. It may only be called after
        // setResponseInitData has stored a response, or it throws NullPointerException.
        responseInitData.setIsLoginOpen(1);
    }

    /**
     * 是否开启礼包功能
     *
     * @return 是否开启礼包功能
     */
    public static boolean isGiftOpen() {
        return responseInitData != null && responseInitData.getIsGiftOpen() == 1;
    }

    /**
     * 是否开启浮球功能
     *
     * @return 是否开启浮球功能
     */
    public static boolean isFloatOpen() {
        return responseInitData != null && responseInitData.getIsFloatOpen() == 1;
    }

    /**
     * 是否开启个人中心功能
     *
     * @return 是否开启个人中心功能
     */
    public static boolean isCenterOpen() {
        return responseInitData != null && responseInitData.getIsCenterOpen() == 1;
    }

    /**
     * 是否显示Logo
     *
     * @return true:显示
     */
    public static boolean isMaoerLogoOpen() {
        return responseInitData != null && responseInitData.getLogo() == 1;
    }

    /**
     * 获取缓存在本地的浮球用户名
     *
     * @return 浮球用户名
     */
    public static String getFloatName() {
        // Before init this returns an empty string. After init it returns whatever the response
        // holds, which may itself be null.
        if(responseInitData == null) {
            return "";
        }
        return responseInitData.getFloatName();
    }

    /**
     * 设置当前游戏的信息
     *
     * @param mrGameShowInfo 当前游戏的信息
     */
    public static void setMrGameShowInfo(MrGameShowInfoModel.MrGameShowInfo mrGameShowInfo) {
        DataCacheHandler.mrGameShowInfo = mrGameShowInfo;
    }

    /**
     * 是否隐藏主题
     *
     * @return 是否隐藏主题
     */
    public static boolean isHideSubject() {
        // With no game info cached the subject is shown. It is hidden only when getHideSubject
        // returns exactly 1.
        if(mrGameShowInfo == null) {
            return false;
        }else {
            return mrGameShowInfo.getHideSubject() == 1;
        }
    }
}
