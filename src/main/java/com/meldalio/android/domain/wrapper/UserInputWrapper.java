/*
 * Plain holder for a single UserInput, built empty or around an existing input, and changeable
 * through the setter.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.UserInput;

/**
 * Holds one UserInput, null until set.
 */
public class UserInputWrapper {

    private UserInput userInput;

    public UserInputWrapper() {
    }

    public UserInputWrapper(UserInput userInput) {
        this.userInput = userInput;
    }

    public UserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(UserInput userInput) {
        this.userInput = userInput;
    }

}
