/*
 * Holds one DeviceTokenInput behind a no-argument constructor and a bean getter and setter, so it
 * can be built whole or filled property by property and passed as the single property
 * deviceTokenInput.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.DeviceTokenInput;

public class DeviceTokenInputWrapper {

    private DeviceTokenInput deviceTokenInput;

    public DeviceTokenInputWrapper() {
    }

    public DeviceTokenInputWrapper(DeviceTokenInput deviceTokenInput) {
        this.deviceTokenInput = deviceTokenInput;
    }

    public DeviceTokenInput getDeviceTokenInput() {
        return deviceTokenInput;
    }

    public void setDeviceTokenInput(DeviceTokenInput deviceTokenInput) {
        this.deviceTokenInput = deviceTokenInput;
    }

}
