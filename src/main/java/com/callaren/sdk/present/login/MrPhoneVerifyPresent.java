/*
 * Runs one phone verification request, fixed when the object is built, and shows its outcome as a
 * toast on the stored context. No view is ever used: attach, detach and cancel do nothing, and
 * isViewAttached always returns false. Failures are ignored, so only a success produces a message.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.SYResponsePhoneVerifyData;
import com.callaren.sdk.model.login.MrPhoneVerifyModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseView;

public class MrPhoneVerifyPresent implements MrBasePresent {


    private MrPhoneVerifyModel mrPhoneVerifyModel;
    private Context context;

    public MrPhoneVerifyPresent(Context context, RequestData requestData) {
        this.context = context;
        // The model is built once here, and each phoneVerify call executes this same model.
        mrPhoneVerifyModel = new MrPhoneVerifyModel(this, requestData);
    }

    public void phoneVerify() {
        if (mrPhoneVerifyModel != null) {
            mrPhoneVerifyModel.executeTask();
        }
    }

    @Override
    public void attachView(MrBaseView mrBaseView) {

    }

    @Override
    public void detachView(MrBaseView mrBaseView) {

    }

    @Override
    public boolean isViewAttached() {
        // Always false, so no view-driven path treats this presenter as having a UI.
        return false;
    }

    @Override
    public void cancelTask(int currentTask) {

    }

    @Override
    public void onModelSuccess(ResponseData response) {
        // The cast assumes the model only delivers SYResponsePhoneVerifyData.
        SYResponsePhoneVerifyData responsePhoneVerifyData = (SYResponsePhoneVerifyData) response;
        // isVerify is read only when getCode() is 200000. Then 1 and 0 each get their own toast,
        // and any other value gets the third. Any other code shows the raw response text instead.
        if (responsePhoneVerifyData.getCode() == 200000) {
            int isVerify = responsePhoneVerifyData.getIsVerify();
            if (isVerify == 1) {
                //本机
                ToastUtil.showRawMsg(context, "校验结果：本机");
            } else if (isVerify == 0) {
                //非本机
                ToastUtil.showRawMsg(context, "校验结果：非本机");
            } else {
                //校验失败
                ToastUtil.showRawMsg(context, "校验结果：校验失败");
            }
        } else {
            ToastUtil.showRawMsg(context, responsePhoneVerifyData.getRawResponse());
        }
    }

    @Override
    public void onModelFail(MrError mrError) {

    }
}
