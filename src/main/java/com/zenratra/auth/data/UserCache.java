/*
 * Holds the single current user under one fixed cache key, so each save overwrites the previous
 * user. init must be called first; before it, getUser returns null and saveUser and clearUser
 * return false, because the failing call is caught and logged.
 */
package com.zenratra.auth.data;

import android.content.Context;

import com.common.utils.CacheUtils;
import com.common.utils.DLog;
import com.zenratra.auth.m.YFUser;

public class UserCache {
    private static CacheUtils cacheUtils;

    public static void init(Context context) {
        cacheUtils = CacheUtils.get(context);
    }

    /**
     * 获取用户信息
     */
    public static YFUser getUser() {
        YFUser user = null;

        try {
            user = (YFUser) cacheUtils.getObject("YiFans_Current_User");
        } catch (Exception e) {
            DLog.e(e);
        }

        return user;
    }

    /**
     * A null user is refused rather than clearing the entry; clearUser does the clearing.
     */
    public static boolean saveUser(YFUser user) {
        if (user == null) {
            return false;
        }

        try {
            cacheUtils.putObject("YiFans_Current_User", user);
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }

        return false;
    }

    public static boolean clearUser() {
        try {
            cacheUtils.remove("YiFans_Current_User");
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }

        return false;
    }
}
