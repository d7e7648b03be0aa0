/*
 * Holds the data for one payment order: the product, the user and role, the server and channel, a
 * free-form extra string, a callback address and a status number. No setter checks its value, and
 * isValid is the only check. A caller builds the entity, fills notifyurl with its setter, and then
 * tests isValid before using it.
 */
package com.callaren.sdk.entity;

import android.text.TextUtils;

public class MrPayEntity {

    private String productid;
    private String uid;
    private String roleid;
    private String rolename;
    private String rolelevel;

    private String extradata;
    private String serverid;

    private String gamecno;
    private String channel;
    private String notifyurl;
    /**
     * This is a plain int, so it stays 0 until setPaystatus is called; the class gives the number
     * no meaning of its own.
     */
    private int paystatus;

    public MrPayEntity() {
    }

    /**
     * Sets nine fields but neither notifyurl nor paystatus, so an entity built here fails isValid
     * until setNotifyurl supplies a non-empty value.
     */
    public MrPayEntity(String productid, String uid, String roleid, String rolename, String rolelevel, String extradata, String serverid, String gamecno, String channel) {
        this.productid = productid;
        this.uid = uid;

        this.roleid = roleid;
        this.rolename = rolename;
        this.rolelevel = rolelevel;

        this.extradata = extradata;
        this.serverid = serverid;

        this.gamecno = gamecno;
        this.channel = channel;
    }

    /**
     * True only when productid, uid, serverid, channel and notifyurl are each non-null and
     * non-empty; roleid, rolename, rolelevel, extradata and gamecno may be blank. For example, if
     * all five are set but channel is "", the result is false.
     */
    public boolean isValid(){
        return ! (TextUtils.isEmpty(productid) || TextUtils.isEmpty(uid) ||
                TextUtils.isEmpty(serverid) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(notifyurl));
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getExtradata() {
        return extradata;
    }

    public void setExtradata(String extradata) {
        this.extradata = extradata;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getGamecno() {
        return gamecno;
    }

    public void setGamecno(String gamecno) {
        this.gamecno = gamecno;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public void setNotifyurl(String notifyurl) {
        this.notifyurl = notifyurl;
    }

    public int getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(int paystatus) {
        this.paystatus = paystatus;
    }

    @Override
    public String toString() {
        // Lists only the nine constructor fields; notifyurl and paystatus do not appear in the
        // output.
        return "MrPayEntity [productid=" + productid + ", uid=" + uid + ", roleid=" + roleid
                + ", rolename=" + rolename + ", rolelevel=" + rolelevel + ", extradata="
                + extradata + ", serverid=" + serverid + ", gamecno=" + gamecno + ", channel="
                + channel + "]";
    }
}
