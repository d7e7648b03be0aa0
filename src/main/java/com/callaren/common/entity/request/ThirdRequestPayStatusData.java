/*
 * Payment status query that keeps the pay entity. When parameters are built, it adds some of the
 * entity's fields and the game id from metadata to the parent class's common parameters for the
 * payStatus address.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.config.MrThirdConstants;
import com.callaren.sdk.entity.MrPayEntity;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.MrRequestMap;

public class ThirdRequestPayStatusData extends RequestData {

    /**
     * Held by reference, unlike the payment request which copies fields, so the values sent are
     * those present when parameters are built.
     */
    private MrPayEntity mrPayEntity;

    public ThirdRequestPayStatusData(Context ctx, MrPayEntity payEntity) {
        super( ctx );
        this.mrPayEntity = payEntity;
    }


    @Override
    public MrRequestMap buildRequestParams() {
        MrRequestMap map = super.buildRequestParams();

        // Sends productid, roleid, channel, gamecno, rolelevel, serverid and uid; the entity's
        // rolename, extradata and notifyurl are not included.
        map.put( "productid", mrPayEntity.getProductid() );
        map.put( "roleid", mrPayEntity.getRoleid() );
        map.put( "channel", mrPayEntity.getChannel() );
        map.put( "gamecno", mrPayEntity.getGamecno() );
        map.put( "rolelevel", mrPayEntity.getRolelevel() );
        map.put( "serverid", mrPayEntity.getServerid() );
        map.put( "uid", mrPayEntity.getUid() );
        map.put( "gameid", MetadataHelper.getMrGameId( mCtx ) );

        return map;
    }

    @Override
    public String getRequestUrl() {
        return MrThirdConstants.PAY_STATUS_URL;
    }
}
