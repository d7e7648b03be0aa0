/*
 * Builds the unified place-order request. The constructor copies the order fields from a
 * MrPayEntity, plus a pay type passed separately. buildRequestParams adds them, with the game id,
 * to the superclass map, and the payment URL is fixed. getRequestParams also appends channel to
 * whatever string the superclass produces.
 */
package com.callaren.sdk.entity.request;

import android.content.Context;

import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrRequestMap;

/** 统一下单数据
 */
public class RequestPlaceOrderData extends RequestData {
    private String productid;
    private String uid;
    private String roleid;
    private String rolename;
    private String rolelevel;
    private String extradata;
    private String serverid;
    private String gamecno;
    private String channel;
    /**
     * Taken from the constructor argument rather than from the entity, so one entity can be sent
     * with different pay types.
     */
    private String paytype;
    private String notifyurl;

    public RequestPlaceOrderData(Context ctx, MrPayEntity mrpayEntity,String paytype) {
        super(ctx);
        this.productid = mrpayEntity.getProductid();
        this.uid = mrpayEntity.getUid();
        this.roleid = mrpayEntity.getRoleid();
        this.rolename = mrpayEntity.getRolename();
        this.rolelevel = mrpayEntity.getRolelevel();
        this.extradata = mrpayEntity.getExtradata();
        this.serverid = mrpayEntity.getServerid();
        this.gamecno = mrpayEntity.getGamecno();
        this.channel = mrpayEntity.getChannel();
        this.paytype = paytype ;
        this.notifyurl = mrpayEntity.getNotifyurl();
    }

    @Override
    public String getRequestParams() {
        // Adds channel again as a raw, unencoded suffix; e.g. a superclass string "a=1" with
        // channel "c01" becomes "a=1&channel=c01".
        return super.getRequestParams()+"&channel="+channel;
    }

    @Override
    protected MrRequestMap buildRequestParams() {
        MrRequestMap mrmap = super.buildRequestParams();
        mrmap.put("productid",productid);
        mrmap.put("uid",uid);
        // The game id is not held in a field; it is read from the app metadata through the
        // superclass context each time the map is built.
        mrmap.put("gameid",MetadataHelper.getMrGameId(mCtx));
        mrmap.put("roleid",roleid);
        mrmap.put("rolename",rolename);
        mrmap.put("rolelevel",rolelevel);
        mrmap.put("extradata",extradata);
        mrmap.put("serverid",serverid);
        mrmap.put("gamecno",gamecno);
        mrmap.put("channel",channel);
        mrmap.put("paytype",paytype);
        mrmap.put("notifyurl",notifyurl);
        return mrmap;
    }

    @Override
    public String getRequestUrl() {
        return "https://payment.vendor.example/?ac=sdkOrder";
    }
}
