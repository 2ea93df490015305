/*
 * Mobile-number change flow that mirrors ForgotPwdAction over oauth/mobile-change. sendSms sets
 * the number and password and posts the form, saving the reply data as the verification serial.
 * confirmForm adds the code, and commit posts the whole form again, reporting to this action's own
 * callbacks.
 */
package com.midatix.sdk.http;

import com.midatix.sdk.UserSDK;
import com.midatix.sdk.transfer.MobileChgForm;
import com.midatix.sdk.transfer.Resp;

import retrofit2.Call;

public abstract class MobileChgAction extends DefaultAction<MobileChgForm, String>{

    @Override
    public final void begin(MobileChgForm form) {
        super.begin(form);
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
    }

    public final void sendSms(String mobileNumber, String password) {
        // Needs begin first; no step in this class checks for a null form.
        getReqForm().setMobileNo(mobileNumber);
        getReqForm().setPassword(password);

        IHttpService httpService = UserSDK.instance().getHttpService();
        Call<Resp<String>> respCall = httpService.mobile_change(getReqForm());

        doEnqueue(respCall, new ICallback<String>() {
            @Override
            public void onSuccess(Resp<String> resp) {
                // Stores the serial returned by the first request in the form, so commit sends it
                // back.
                getReqForm().setVerificationSerial(resp.data);
                onSendCompleted();
            }

            @Override
            public void onFailure(int code, String msg) {
                MobileChgAction.this.onFailure(code, msg);
            }
        });
    }

    public abstract void onSendCompleted();

    public final void confirmForm(String verifyCode) {
        getReqForm().setVerificationCode(verifyCode);
    }

    @Override
    public final void commit() {
        IHttpService httpService = UserSDK.instance().getHttpService();
        Call<Resp<String>> respCall = httpService.mobile_change(getReqForm());
        // Passes this as the callback, so the final result reaches the subclass's onSuccess and
        // onFailure.
        doEnqueue(respCall, this);
    }
}
