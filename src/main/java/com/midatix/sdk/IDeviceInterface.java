/*
 * Declares device binding, which UserSDK sends to the device server URL.
 */
package com.midatix.sdk;

import com.midatix.sdk.http.ICallback;
import com.midatix.sdk.transfer.DeviceForm;

public interface IDeviceInterface {

    void bindDevice(ICallback<Void> callback, DeviceForm deviceForm);

}
