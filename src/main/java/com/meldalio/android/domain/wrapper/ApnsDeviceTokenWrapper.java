/*
 * Holds one ApnsDeviceToken behind a no-argument constructor and a bean getter and setter, so the
 * token can be passed or mapped as the single property apnsDeviceToken.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.ApnsDeviceToken;

public class ApnsDeviceTokenWrapper {

    private ApnsDeviceToken apnsDeviceToken;

    public ApnsDeviceTokenWrapper() {
    }

    public ApnsDeviceTokenWrapper(ApnsDeviceToken deviceToken) {
        this.apnsDeviceToken = deviceToken;
    }

    public ApnsDeviceToken getApnsDeviceToken() {
        return apnsDeviceToken;
    }

    public void setApnsDeviceToken(ApnsDeviceToken deviceToken) {
        this.apnsDeviceToken = deviceToken;
    }

}
