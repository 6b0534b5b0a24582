/*
 * Holds one PasswordReset behind no-argument and one-argument constructors and a bean getter and
 * setter, so it is read or written as the single property passwordReset.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.PasswordReset;

public class PasswordResetWrapper {

    private PasswordReset passwordReset;

    public PasswordResetWrapper() {
    }

    public PasswordResetWrapper(PasswordReset passwordReset) {
        this.passwordReset = passwordReset;
    }

    public PasswordReset getPasswordReset() {
        return passwordReset;
    }

    public void setPasswordReset(PasswordReset passwordReset) {
        this.passwordReset = passwordReset;
    }

}
