/*
 * Plain holder for a single User, created empty and filled through the setter.
 */
package com.meldalio.android.domain.wrapper;

import com.meldalio.android.domain.User;

/**
 * Holds one User, null until set.
 */
public class UserWrapper {

    private User user;

    public UserWrapper() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
