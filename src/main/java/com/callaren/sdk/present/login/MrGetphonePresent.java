/*
 * Turns a phone-number lookup into a login. The constructor builds the lookup model from the given
 * request, and getPhone runs it. A success with code 200000 decrypts the returned mobile field and
 * passes the phone to the given MrLoginPresent's freeLogin, with an empty second argument. Any
 * other code shows the raw response as a toast. Model failures are forwarded to the login
 * presenter. There is no view and no cancel.
 */
package com.callaren.sdk.present.login;

import android.content.Context;

import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.request.RequestData;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.SYResponseGetPhoneData;
import com.callaren.sdk.model.login.MrGetPhoneModel;
import com.callaren.sdk.present.MrBasePresent;
import com.callaren.sdk.utils.MetadataHelper;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MrGetphonePresent implements MrBasePresent {
    private Context context;
    private MrGetPhoneModel mrGetPhoneModel;
    private MrLoginPresent mrLoginPresent;

    public MrGetphonePresent(Context context, MrLoginPresent mrLoginPresent, RequestData requestData){
        this.context = context;
        this.mrGetPhoneModel = new MrGetPhoneModel(this, requestData);
        this.mrLoginPresent = mrLoginPresent;
    }

    public void getPhone(){
        if (mrGetPhoneModel != null)
            mrGetPhoneModel.executeTask();
    }

    @Override
    public void onModelSuccess(ResponseData data) {
            SYResponseGetPhoneData sdata = ((SYResponseGetPhoneData)data);
            if(sdata.getCode() == 200000){
                String phone ;
                try {
                    // decrypt the phone number with the ShanYan SDK's DES helper, loaded reflectively
                    Class<?> desClass = Class.forName("com.chuanglan.shanyan_sdk.utils.DES");
                    // The helper class is looked up by name at run time, so a build without it
                    // ends in ClassNotFoundException rather than a compile error.
                    Method decryptDES = desClass.getMethod("decryptDES",String.class,String.class);
                    Object des = desClass.newInstance();
                    // Decrypts getMobileName with the app key read from metadata. The two String
                    // arguments match the signature looked up above.
                    phone = (String) decryptDES.invoke(des,sdata.getMobileName(),MetadataHelper.getShanYanAppKey(context));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    // Every reflection failure sets phone to null, which leads to the fallback
                    // toast below instead of a login.
                    phone = null;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    phone = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    phone = null;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    phone = null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    phone = null;
                }

                // A null returned by the decrypt call itself also takes this path.
                if (phone == null) {
                    ToastUtil.showRawMsg(context, "一键登录失败，请使用验证码登录");
                    return;
                }
                ToastUtil.showRawMsg(context, phone + " 开始猫耳登录");
                mrLoginPresent.freeLogin(phone, "");
            }else{
                ToastUtil.showRawMsg(context, sdata.getRawResponse());
            }
    }

    @Override
    public void onModelFail(MrError mrError) {
        // Failures go through the login presenter's own failure path, because this class keeps no
        // view.
        mrLoginPresent.onModelFail(mrError);
    }

    @Override
    public void detachView(MrBaseView mrBaseView) {

    }

    @Override
    public void attachView(MrBaseView mrBaseView) {

    }

    @Override
    public boolean isViewAttached() {
        return false;
    }

    @Override
    public void cancelTask(int taskId) {

    }
}
