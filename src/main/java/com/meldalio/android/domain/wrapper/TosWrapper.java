/*
 * Holds one Tos behind a bean getter and setter as the property tos.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.Tos;

public class TosWrapper {
    private Tos tos;

    public Tos getTos() {
        return tos;
    }

    public void setTos(Tos tos) {
        this.tos = tos;
    }
}
