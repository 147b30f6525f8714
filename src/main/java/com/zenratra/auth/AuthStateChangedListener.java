/*
 * Callback type that YFAuthAgent listeners implement to hear old and new users.
 */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

/**
 * Hears every change of the cached user: newUser is null after signOut.
 */
public interface AuthStateChangedListener {
    void onStateChanged(YFUser oldUser, YFUser newUser);
}
