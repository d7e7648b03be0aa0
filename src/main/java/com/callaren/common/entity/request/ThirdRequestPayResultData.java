/*
 * Abstract request whose subclasses report one payment. getThirdPayInfo lets callers read the
 * order number and amount without knowing which platform's subclass they hold.
 */
package com.callaren.common.entity.request;

import android.content.Context;

import com.callaren.common.entity.pojo.ThirdPayInfo;
import com.callaren.sdk.entity.request.RequestData;

/**
 * Base of the requests that report a third-party payment result to the pay server. Each
 * platform's subclass adds its own fields and names the URL.
 */
public abstract class ThirdRequestPayResultData extends RequestData {

    public ThirdRequestPayResultData(Context context) {
        super( context );
    }

    /**
     * The payment this request reports.
     */
    public abstract ThirdPayInfo getThirdPayInfo();
}
