/*
 * Holds one Mentoring behind a bean getter and setter, mapped as the single property mentoring.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.Mentoring;

public class MentoringWrapper {

    private Mentoring mentoring;

    public Mentoring getMentoring() {
        return mentoring;
    }

    public void setMentoring(Mentoring mentoring) {
        this.mentoring = mentoring;
    }

}
