/*
 * Holds one PasswordResetInput that maps to and from the JSON property "passwordReset"; it can be
 * supplied whole, set later, or built from just an email address.
 */
package com.meldalio.android.domain.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meldalio.android.domain.PasswordResetInput;

public class PasswordResetInputWrapper {

    private PasswordResetInput passwordResetInput;

    public PasswordResetInputWrapper() {
    }

    public PasswordResetInputWrapper(PasswordResetInput passwordResetInput) {
        this.passwordResetInput = passwordResetInput;
    }

    /**
     * Starts from a new PasswordResetInput and sets only its email; every other field keeps what
     * that constructor leaves.
     */
    public PasswordResetInputWrapper(String email) {
        passwordResetInput = new PasswordResetInput();
        passwordResetInput.setEmail(email);
    }
    @JsonProperty("passwordReset")
    public PasswordResetInput getPasswordResetInput() {
        return passwordResetInput;
    }

    @JsonProperty("passwordReset")
    public void setPasswordResetInput(PasswordResetInput passwordResetInput) {
        this.passwordResetInput = passwordResetInput;
    }

}
