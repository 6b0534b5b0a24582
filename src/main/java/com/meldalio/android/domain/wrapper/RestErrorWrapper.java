/*
 * Jackson target for an error body whose error key holds a RestError; the no-argument constructor
 * and the setter let Jackson fill it.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.meldalio.android.domain.RestError;

/**
 * Holds the error of an error body, null until set. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestErrorWrapper {

    private RestError error;

    public RestErrorWrapper() {
    }

    public RestError getError() {
        return error;
    }

    public void setError(RestError error) {
        this.error = error;
    }

}
