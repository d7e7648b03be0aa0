/*
 * Polls the server for the outcome of pay orders saved in the local table until none remain. work
 * starts a background thread unless a loop is already flagged as running. working waits ten
 * seconds, then repeatedly loads all saved orders, asks the server about each one, deletes those
 * that got a response, and sleeps a minute when any stay unanswered. A status of 2 passes the
 * price to the callback from setMrCallback, which must be set before polling because it is called
 * without a null check.
 */
package com.callaren.sdk.handler;

import android.content.Context;
import android.os.SystemClock;

import com.callaren.sdk.callback.MrCallback;
import com.callaren.sdk.entity.request.RequestOrderStatusData;
import com.callaren.sdk.entity.response.ResponseOrderStatusData;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.NetworkUtil;

import java.util.List;

public class MrPayOrderStatusHandler {

    /**
     * volatile so that work, on the caller's thread, sees the value written by the polling thread.
     * It is reset only when the table is found empty.
     */
    private volatile boolean isWorking = false;
    private static volatile MrPayOrderStatusHandler SINGLETON;
    private MrPayOrderDBHandler mDBHelper;
    private Context mCtx;
    private List<MrPayOrderDBHandler.PayOrderEntity> mAllPayOrders;
    private MrCallback<Integer> mrCallback;

    private MrPayOrderStatusHandler(Context context) {
        mCtx = context;
        mDBHelper = new MrPayOrderDBHandler(context);
    }

    /**
     * Double-checked locking on a volatile field. The context from the first call is kept, and
     * contexts passed later are ignored.
     */
    public static MrPayOrderStatusHandler getInstance(Context context) {
        if (SINGLETON == null) {
            synchronized (MrPayOrderStatusHandler.class) {
                if (SINGLETON == null) {
                    SINGLETON = new MrPayOrderStatusHandler(context);
                }
            }
        }
        return SINGLETON;
    }

    /**
     * Because this method is synchronized, a second thread that enters while a loop is running
     * waits for the lock. It reaches the flag check only after the first loop has stopped and
     * reset isWorking.
     */
    private synchronized void working() {
        MrLogger.d("MrPayOrderStatusHandler working() called");
        if (isWorking) {
            MrLogger.e("THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
            return;
        }
        isWorking = true;
        // Waits 10000 ms, which is ten seconds, before the first read of the table.
        SystemClock.sleep(10000);
        while (true) {
            mAllPayOrders = mDBHelper.getAllPayOrder();
            if (mAllPayOrders == null || mAllPayOrders.size() < 1) {
                MrLogger.d("no pay order in the db, so stop");
                isWorking = false;
                break;
            } else {
                MrLogger.d("some pay orders in the db, so notify sdk server");
            }
            boolean needSleep = false;
            for (MrPayOrderDBHandler.PayOrderEntity payOrder : mAllPayOrders) {
                if (isServerResponsed(payOrder)) {
                    mDBHelper.deletePayOrder(payOrder);
                } else {
                    needSleep = true;
                }
            }
            if (needSleep) {
                // 60 * 1000 ms is one minute. When every order was answered, the loop rereads at
                // once and stops when the table is empty.
                SystemClock.sleep(60 * 1000);
            }
        }

    }

    public void work() {
        MrLogger.d("isWorking: " + String.valueOf(isWorking));
        if (isWorking) {
            MrLogger.d("MrPayOrderStatusHandler is working");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                working();
            }
        }).start();
    }

    public void setMrCallback(MrCallback<Integer> callback) {
        mrCallback = callback;
    }

    private boolean isServerResponsed(MrPayOrderDBHandler.PayOrderEntity payOrder) {
        boolean result = false;
        String content = NetworkUtil.doRequest(new RequestOrderStatusData(mCtx, payOrder.getUid(), payOrder.getCno()));
        ResponseOrderStatusData responseOrderStatusData = new ResponseOrderStatusData(content);

        // Any code other than -1 counts as answered, so the order is deleted even when status is
        // not 2. For example, code 0 with status 1 deletes the row without calling the callback.
        if (responseOrderStatusData.getCode() != -1) {
            result = true;
        }
        if (result) {
            if (responseOrderStatusData.getStatus() == 2) {
                mrCallback.onSuccess(responseOrderStatusData.getPrice());
            }
        }
        return result;
    }

}
