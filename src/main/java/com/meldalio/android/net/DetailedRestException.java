/*
 * Carries an HTTP error status together with the server's RestError detail. When no detail was
 * given, both getters fall back: -1 for the code and null for the message.
 */
package com.meldalio.android.net;

import com.meldalio.android.domain.RestError;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class DetailedRestException extends HttpStatusCodeException {
    private RestError mRestError;
    public DetailedRestException(HttpStatus statusCode, String statusText, RestError restError) {
        super(statusCode, statusText);
        mRestError = restError;
    }
    
    public int getDetailErrorCode() {
        return mRestError != null ? mRestError.getCode() : -1;
    }
    

    public String getDetailErrorMessage() {
        return mRestError != null ? mRestError.getMessage() : null;
    }
}
