/*
 * Holds one TosAcceptance, but its accessors are named getTos and setTos, so the bean property is
 * tos.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.TosAcceptance;

public class TosAcceptanceWrapper {

    private TosAcceptance tosAcceptance;

    public TosAcceptance getTos() {
        return tosAcceptance;
    }

    public void setTos(TosAcceptance tosAcceptance) {
        this.tosAcceptance = tosAcceptance;
    }

}
