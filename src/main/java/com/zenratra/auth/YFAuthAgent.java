/*
 * Static entry point an app calls for device login, social login, binding and lookup against the
 * auth server. onApploctionCreated must run first: it stores the package name, initialises the
 * user cache and starts an asynchronous read of the id from PlayServicesUtils.getPlayAdId into
 * idfa, which stays empty until that read returns. Each public auth method picks an action code
 * and hands off to AuthClient.request, which saves the resulting user and reports through the
 * AuthCallBack. authInternal returns the cached user without a network call when nothing new is
 * asked. Social and bind calls first create a visitor account when no userid is cached, then chain
 * the real request from its success callback.
 */
package com.zenratra.auth;

import android.app.Application;
import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.PlayServicesUtils;
import com.zenratra.auth.data.AuthClient;
import com.zenratra.auth.data.UserCache;
import com.zenratra.auth.m.STYPE;
import com.zenratra.auth.m.YFUser;
import com.zenratra.t.ForeBackManager;

/**
 * 登录代理 -> 客户使用 YFAuthAgent
 */
public class YFAuthAgent {
    /**
     * Set only by onApploctionCreated and sent to the server as bundleid; null until then.
     */
    private static String packageName;
    /**
     * Starts as an empty string and is replaced only by a non-empty id from the Play ad id read,
     * so every idfa-gated method fails with code 410 until that read delivers one.
     */
    private static String idfa = "";

    /**
     * UserCache.init must run before any getAuthUser call; otherwise UserCache.getUser has no
     * cache to read and returns null.
     */
    public static void onApploctionCreated(Application app) {
        ForeBackManager.getInstance().createInAppliction(app);
        packageName = app.getPackageName();
        UserCache.init(app);
        // The id arrives in a callback, so auth calls made right after this method may still see
        // an empty idfa and either take the visitor path (action 11) or fail with 410.
        PlayServicesUtils.getPlayAdId(app, new PlayServicesUtils.PlayAdIdReadListener() {
            @Override
            public void onPlayAdIdRead(String id) {
                if (!TextUtils.isEmpty(id)) {
                    idfa = id;
                }

                if (DLog.isDebug()) {
                    DLog.d("[Sample_YFAuth] onApploctionCreated idfa=> " + idfa);
                }
            }
        });
    }

    /**
     * Reads UserCache on every call, so it reflects the latest saveUser or clearUser; null when
     * nothing is stored or before init.
     */
    public static YFUser getAuthUser() {
        return UserCache.getUser();
    }

    /**
     * 校验当前是否已经登录
     */
    public static void checkAuth(String checkUserid, final AuthCallBack back) {
        // A non-empty checkUserid makes authInternal send action 30; an empty or null one falls
        // through to the normal login choice instead.
        authInternal(checkUserid, null, null, back);
    }

    /**
     * 绑定idfa （userid存在的时候才调用该接口，否则自动按游客调用logina）
     */
    public static void bindIdfa(AuthCallBack back) {
        // Binds with stype IDFA, using the current idfa both as the device id and as the social
        // account.
        bindSocial(STYPE.IDFA, idfa, back);
    }

    /**
     * 绑定social登录 （userid存在的时候才调用该接口，否则自动按游客调用logina）
     */
    public static void bindSocial(final STYPE stype, final String saccount, final AuthCallBack callback) {
        // Binding needs an idfa on the request, so an empty one fails at once with 410 and no
        // network call.
        if (TextUtils.isEmpty(idfa)) {
            DLog.e("Sample_Auth_[bindXXX] idfa is null!");

            if (callback != null) {
                callback.onFailed(410, "");
            }

        } else {

            YFUser user = getAuthUser();
            // A cached user whose userid is null or empty counts as no user.
            String userid = (user != null && !TextUtils.isEmpty(user.getUserid())) ? user.getUserid() : "";
            if(TextUtils.isEmpty(userid)){
                DLog.e("Sample_Auth_[bindXXX] userid is null, auto create account first !");

                // authVisitor caches the user it gets back, so the bind then runs with the userid
                // the server just returned.
                authVisitor(new AuthCallBack() {
                    @Override
                    public void onSuccess(YFUser user) {
                        AuthClient.request(AuthClient.ACTION_BIND_LOGIN, idfa, user.getUserid(), "", stype, saccount, packageName, callback);
                    }

                    @Override
                    public void onFailed(int failedCode, String failedTips) {
                        DLog.e("Sample_Auth_[bindXXX] userid is null, auto create account first => end onFailed!");

                        if (callback != null) {
                            // The visitor step's own failure code and tips are not passed on; the
                            // caller always sees 409 here.
                            callback.onFailed(409, "userid is null, auto create account first => end onFailed!");
                        }
                    }
                });

            }else{
                AuthClient.request(AuthClient.ACTION_BIND_LOGIN, idfa, userid, "", stype, saccount, packageName, callback);
            }
        }
    }

    /**
     * 登录针对游客（使用idfa作为标识）
     */
    public static void authVisitor(AuthCallBack back) {
        // With no checkUserid and no social, authInternal returns the cached user, or, when none
        // is cached, sends action 10 if idfa is known and 11 if not.
        authInternal(null, null, null, back);
    }

    /**
     * 登录针对游客（使用idfa作为标识）
     */
    public static void authIdfa(AuthCallBack back) {
        // Unlike authVisitor, this never falls back to a visitor login when idfa is empty; it
        // fails with 410.
        if (TextUtils.isEmpty(idfa)) {
            DLog.e("Sample_Auth_[authIdfa] idfa is null!");

            if (back != null) {
                back.onFailed(410, "idfa is null!");
            }
        } else {
            authSocial(STYPE.IDFA, idfa, back);
        }
    }

    /**
     * 登录针对social
     */
    public static void authSocial(final STYPE stype, final String saccount, final AuthCallBack callback) {
        YFUser user = getAuthUser();
        String userid = (user != null && !TextUtils.isEmpty(user.getUserid())) ? user.getUserid() : "";
        if(TextUtils.isEmpty(userid)){
            DLog.e("Sample_Auth_[authXXX] userid is null, auto create account account first !");

            // A visitor login runs first so that a user is cached; the social login then sees that
            // user and sends action 20 only when saccount differs from the stored saccount,
            // otherwise it returns the cached user.
            authVisitor(new AuthCallBack() {
                @Override
                public void onSuccess(YFUser user) {
                    authInternal(null, stype, saccount, callback);
                }

                @Override
                public void onFailed(int failedCode, String failedTips) {
                    DLog.e("Sample_Auth_[authXXX] userid is null, auto create account first => end onFailed!");

                    if (callback != null) {
                        callback.onFailed(409, "userid is null, create account auth first => end onFailed!");
                    }
                }
            });

        }else{
            // authInternal sends action 20 only if stype is set, saccount is non-empty and
            // saccount differs from the cached one; otherwise the cached user comes back
            // unchanged.
            authInternal(null, stype, saccount, callback);
        }
    }

    /**
     * 根据idfa查询，该idfa当前绑定的账号userid
     */
    public static void queryByIdfa(AuthCallBack back) {
        // Looks up the account bound to this device, sending idfa both as idfa and as saccount.
        queryBySocial(STYPE.IDFA, idfa, back);
    }

    /**
     * 根据email或者facebook等查询，该social当前绑定的账号userid
     */
    public static void queryBySocial(STYPE stype, String saccount, AuthCallBack back) {
        // Only idfa is checked here, not saccount; AuthClient saves the result of a successful
        // lookup as the current user.
        if (TextUtils.isEmpty(idfa)) {
            DLog.e("Sample_Auth_[queryByXXX] idfa is null!");

            if (back != null) {
                back.onFailed(410, "");
            }
        } else {
            AuthClient.request(AuthClient.ACTION_SELECT_USER, idfa, "", "", stype, saccount, packageName, back);
        }
    }

    /**
     * 逻辑：
     *
     * 当checkUserid不为空，则去作为校验是否登录（action：30）
     *
     * 本地无用户且idfa存在，去登录（action：10）
     *
     * 本地无用户且idfa为空，去登录（action：11）
     *
     * 提供了social且与本地账号不同，去登录（action：20）
     *
     * 其它情况本地有用户时，直接返回缓存数据
     */
    private static void authInternal(String checkUserid, STYPE stype, String saccount, AuthCallBack back) {
        //通用参数...
        final String _idfa = idfa;
        // The shared static fields are copied once, so the request is built from the values seen
        // at call time.
        final String _packageName = packageName;

        YFUser authUser = getAuthUser();
        //当前用户的userid
        final String _userid = (authUser != null) ? authUser.getUserid() : "";
        //检查的
        final String _checkUserid = TextUtils.isEmpty(checkUserid) ? "" : checkUserid;

        //需登录的social
        final STYPE _stype = stype;
        // A null saccount becomes empty, so the equals check against the cached saccount below
        // never sees null on this side.
        final String _saccount = TextUtils.isEmpty(saccount) ? "" : saccount;

        int action = AuthClient.ACTION_LOGIN_AUTO;

        //当checkUserid不为空，则去作为校验是否登录

        if (!TextUtils.isEmpty(_checkUserid)) {

            // Checking takes priority: once checkUserid is non-empty, neither the cached user nor
            // the social arguments affect the action.
            action = AuthClient.ACTION_CHECK_LOGIN;

        } else {

            // Example: no cached user, idfa set and no social gives 10; the same with idfa still
            // empty gives 11; stype set with a non-empty saccount gives 20 when no user is cached
            // or the saccount differs from the cached one.
            if (authUser == null && !TextUtils.isEmpty(_idfa) && (_stype == null || TextUtils.isEmpty(_saccount))) {
                //初次使用去登录，返回最新数据

                action = AuthClient.ACTION_LOGIN_AUTO;

            } else if (authUser == null && TextUtils.isEmpty(_idfa) && (_stype == null || TextUtils.isEmpty(_saccount))) {
                //无idfa，按游客登录

                action = AuthClient.ACTION_LOGIN_VISITOR;

            } else if (_stype != null && !TextUtils.isEmpty(_saccount) && (authUser == null || (authUser != null && !_saccount.equals(authUser.getSaccount())))) {
                //social账号与本地不同，去登录

                action = AuthClient.ACTION_LOGIN_SOCIAL;

            } else if (authUser != null) {
                //本地已有用户，直接返回缓存

                if (DLog.isDebug()) {
                    DLog.d("[Sample_Auth] return cache user data ! " + authUser);
                }

                if (back != null) {
                    back.onSuccess(authUser);
                }

                // The cached user is returned without a request and without notifying listeners.
                return;
            }
        }

        // The callback fires later from AuthClient, after the cache is updated and listeners are
        // notified.
        AuthClient.request(action, _idfa, _userid, _checkUserid, _stype, _saccount, _packageName, back);
    }

    /**
     * 注销当前用户
     */
    public static boolean signOut() {
        return AuthClient.signOut();
    }

    /**
     * Listeners sit in one static list shared by all callers and receive the old and new user on
     * each login result or sign-out.
     */
    public static void addAuthStateChangedListener(AuthStateChangedListener l) {
        AuthClient.addListener(l);
    }

    public static void removeAuthStateChangedListener(AuthStateChangedListener l) {
        AuthClient.removeListener(l);
    }


    public static String getPkg() {
        return packageName;
    }

    public static String getIdfa() {
        return idfa;
    }

    public static String getVersion() {
        return "1.1.0";
    }
}
