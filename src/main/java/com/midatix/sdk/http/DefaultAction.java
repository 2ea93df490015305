/*
 * Base class for multi-step requests that keep one form between calls and serve as their own
 * ICallback. begin stores the form and sets Begined, and the subclass's commit sends it. doEnqueue
 * maps results the same way UserSDK does and then sets Completed. Status moves None, then Begined,
 * then Completed.
 */
package com.midatix.sdk.http;

import com.midatix.sdk.transfer.Resp;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class DefaultAction<Form, Data> implements ICallback<Data> {

    public static enum Status {
        None,
        Begined,
        Completed;
    }

    protected Form mForm;

    /**
     * Written from the Retrofit callback in doEnqueue and read through getReqStatus.
     */
    protected Status mStatus = Status.None;

    public Status getReqStatus() {
        return mStatus;
    }

    public void begin(Form form) {
        mForm = form;
        mStatus = Status.Begined;
    }

    public abstract void commit();

    public Form getReqForm() {
        return mForm;
    }

    /**
     * The method declares its own Data type parameter, which hides the class's Data, so it can
     * enqueue calls of any response type with a separate callback.
     */
    public <Data> void doEnqueue(Call<Resp<Data>> call, final ICallback<Data> cb) {
        call.enqueue(new Callback<Resp<Data>>() {
            @Override
            public void onResponse(Call<Resp<Data>> call, Response<Resp<Data>> response) {
                if(response.isSuccessful()) {
                    if(response.body().code == 0) {
                        cb.onSuccess(response.body());
                    } else {
                        cb.onFailure(response.body().code, response.body().desc);
                    }
                } else {
                    cb.onFailure(response.code(), response.message());
                }
                // Set only after cb returns, so a callback that reads getReqStatus still sees
                // Begined. Every call sent through this method sets it, so in subclasses the SMS
                // step already marks the action Completed before commit runs.
                mStatus = Status.Completed;
            }
            @Override
            public void onFailure(Call<Resp<Data>> call, Throwable t) {
                // Tested before IOException because they are subclasses.
                if(t instanceof EOFException) {
                    cb.onFailure(ICallback.ERROR_500, "500 Server inner exception");
                } else if(t instanceof SocketTimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else if(t instanceof  IOException) {
                    cb.onFailure(ICallback.ERROR_IO, "Network has been disconnected");
                } else if(t instanceof TimeoutException) {
                    cb.onFailure(ICallback.ERROR_408, "Network connect timeout");
                } else {
                    cb.onFailure(ICallback.INVALID, "invalid error");
                }
                // Same ordering on the error path: the callback runs before the status changes.
                mStatus = Status.Completed;
            }
        });
    }
}
