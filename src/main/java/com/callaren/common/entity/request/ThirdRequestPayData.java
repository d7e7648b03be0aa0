/*
 * Payment order request. The constructor copies ten fields out of a pay entity. buildRequestParams
 * adds them, plus the game id read from the context metadata, to the parent class's common
 * parameters for the payment address.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrRequestMap;

public class ThirdRequestPayData extends RequestData {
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
     * Values are copied at construction, so later changes to the entity are not sent, and a null
     * entity fails here rather than when the request is sent.
     */
    public ThirdRequestPayData(Context ctx, MrPayEntity entity) {
        super( ctx );
        this.productid = entity.getProductid();
        this.uid = entity.getUid();
        this.roleid = entity.getRoleid();
        this.rolename = entity.getRolename();
        this.rolelevel = entity.getRolelevel();
        this.extradata = entity.getExtradata();
        this.serverid = entity.getServerid();
        this.gamecno = entity.getGamecno();
        this.channel = entity.getChannel();
        this.notifyurl = entity.getNotifyurl();
    }

    @Override
    public MrRequestMap buildRequestParams() {
        // Starts from the parent's common map so its shared parameters go out with the payment
        // fields.
        MrRequestMap map = super.buildRequestParams();
        map.put( "productid", productid );
        map.put( "uid", uid );
        // mCtx is the context kept by the parent class; the game id is looked up on every call
        // rather than stored.
        map.put( "gameid", MetadataHelper.getMrGameId( mCtx ) );
        map.put( "roleid", roleid );
        map.put( "rolename", rolename );
        map.put( "rolelevel", rolelevel );
        map.put( "extradata", extradata );
        map.put( "serverid", serverid );
        map.put( "gamecno", gamecno );
        map.put( "channel", channel );
        map.put( "notifyurl", notifyurl );
        return map;
    }

    @Override
    public String getRequestUrl() {
        return MrThirdConstants.PAY_URL;
    }
}
