/*
 * Result callback for auth calls: the resolved user on success, or a numeric code and message on
 * failure.
 */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthCallBack {
    void onSuccess(YFUser user);

    void onFailed(int failedCode, String failedTips);
}
