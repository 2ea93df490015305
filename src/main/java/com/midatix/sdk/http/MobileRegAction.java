/*
 * Runs a mobile-number registration in steps that all fill one shared request form. begin stamps
 * the device name and serial on the form. sendSms submits the number and, on success, keeps the
 * returned verification serial before calling onSendCompleted. confirmForm adds the code and
 * password, and commit posts the whole form. Calls must follow that order, because commit sends
 * whatever the form holds at that moment.
 */
package com.midatix.sdk.http;

import android.os.Build;

import com.midatix.sdk.UserSDK;
import com.midatix.sdk.transfer.RegForm;
import com.midatix.sdk.transfer.Resp;
import com.midatix.sdk.transfer.UserProfile;

import retrofit2.Call;

/**
 * 手机号码注册流程
 */
public abstract class MobileRegAction extends DefaultAction<RegForm, UserProfile> {

    @Override
    public final void begin(RegForm reqForm) {
        super.begin(reqForm);
        reqForm.setDevice(Build.DEVICE);
        reqForm.setSerial(Build.SERIAL);
    }

    /**
     * 发送手机验证码
     *
     * @param mobileNumber 手机号码
     */
    public final void sendSms(String mobileNumber) {
        getReqForm().setMobileNo(mobileNumber);
        IHttpService service = UserSDK.instance().getHttpService();
        Call<Resp<String>> call = service.mobile_register_verify(getReqForm());
        super.doEnqueue(call, new ICallback<String>() {
            @Override
            public void onSuccess(Resp<String> resp) {
                // Storing the serial on the form means commit sends it back together with the code
                // entered later.
                getReqForm().setVerificationSerial(resp.data);
                onSendCompleted();
            }

            @Override
            public void onFailure(int code, String message) {
                // The outer class's onFailure is named explicitly because a plain call here would
                // recurse into this anonymous callback's own onFailure.
                MobileRegAction.this.onFailure(code, message);
            }
        });
    }

    /**
     * {@link #sendSms}调用成功后回调。
     */
    public abstract void onSendCompleted();

    /**
     * 完善注册信息
     *
     * @param verifyCode 验证码
     * @param password   密码
     */
    public final void confirmForm(String verifyCode, String password) {
        getReqForm().setVerificationCode(verifyCode);
        getReqForm().setPassword(password);
    }

    @Override
    public final void commit() {
        IHttpService service = UserSDK.instance().getHttpService();
        Call<Resp<UserProfile>> call = service.mobile_register_commit(getReqForm());
        // The action itself is passed as the callback, so the UserProfile result reaches its own
        // handlers.
        super.doEnqueue(call, this);
    }

}
