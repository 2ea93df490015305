/*
 * Two-phase forgot-password flow over oauth/forgot-password. The order is begin, sendSms, wait for
 * onSendCompleted, confirmForm, then commit. Both requests post the same form object. The first
 * response's data is saved as the verification serial, so the second request carries it along with
 * the code and the new password. The final result arrives at this action's own onSuccess and
 * onFailure.
 */
package com.midatix.sdk.http;

import com.midatix.sdk.UserSDK;
import com.midatix.sdk.transfer.ForgotPwdForm;
import com.midatix.sdk.transfer.Resp;

import retrofit2.Call;

public abstract class ForgotPwdAction extends DefaultAction<ForgotPwdForm, String>{

    @Override
    public final void begin(ForgotPwdForm form) {
        super.begin(form);
        form.setDevice(android.os.Build.DEVICE);
        form.setSerial(android.os.Build.SERIAL);
    }

    public final void sendSms(String mobileNumber) {
        // Requires begin first: unlike confirmForm and commit, this method has no null-form check.
        getReqForm().setMobileNo(mobileNumber);
        IHttpService httpService = UserSDK.instance().getHttpService();
        Call<Resp<String>> respCall = httpService.forgot_pwd(getReqForm());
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
                ForgotPwdAction.this.onFailure(code, msg);
            }
        });
    }

    public abstract void onSendCompleted();

    public final void confirmForm(String verifyCode, String newPwd) {
        // Without begin, confirmForm and commit return without sending anything or calling back.
        if(getReqForm() == null) {
            return;
        }
        getReqForm().setVerificationCode(verifyCode);
        getReqForm().setPassword(newPwd);
    }

    @Override
    public final void commit() {
        if(getReqForm() == null) {
            return;
        }
        IHttpService httpService = UserSDK.instance().getHttpService();
        Call<Resp<String>> respCall = httpService.forgot_pwd(getReqForm());
        super.doEnqueue(respCall, this);
    }
}
