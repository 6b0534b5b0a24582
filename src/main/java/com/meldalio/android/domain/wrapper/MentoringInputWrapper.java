/*
 * Holds one MentoringInput behind a bean getter and setter, so it travels as the single property
 * mentoringInput.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.MentoringInput;

public class MentoringInputWrapper {

    private MentoringInput mentoringInput;

    public MentoringInput getMentoringInput() {
        return mentoringInput;
    }

    public void setMentoringInput(MentoringInput mentoringInput) {
        this.mentoringInput = mentoringInput;
    }

}
