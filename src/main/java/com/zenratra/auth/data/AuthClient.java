/*
 * Sends one signed JSON POST per auth action and turns the server's reply into a YFUser. request
 * builds the body with buildRequestBody, signs it and posts it. In the reply callback it reads the
 * text according to the action, notifies registered listeners with the old and new user, saves the
 * new user through UserCache and then calls the AuthCallBack. signOut notifies listeners with a
 * null new user and clears the cache.
 */
package com.zenratra.auth.data;

import android.text.TextUtils;

import com.common.utils.DLog;
import com.common.utils.http.Callback;
import com.common.utils.http.HttpUtils;
import com.common.utils.http.Request;
import com.common.utils.http.Response;
import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.m.STYPE;
import com.zenratra.auth.m.YFUser;
import com.zenratra.t.SignTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
    /**
     * Action codes are sent in the request body as strings and also decide which optional fields
     * are sent and how the reply is read.
     */
    public static final int ACTION_LOGIN_AUTO = 10;	//自动登录（本地无用户且idfa存在）
    public static final int ACTION_LOGIN_VISITOR = 11;	//游客登录（本地无用户且idfa为空）
    public static final int ACTION_LOGIN_SOCIAL = 20; //social登录
    public static final int ACTION_CHECK_LOGIN = 30;//校验userid是否有效
    public static final int ACTION_SELECT_USER = 21;//查询当前绑定的账号
    public static final int ACTION_BIND_LOGIN = 22;//绑定当前设备到指定账号下

    /**
     * Created on the first addListener; while null there is no one to notify.
     */
    private static List<AuthStateChangedListener> listeners;

    public static void request(final int action, final String idfa, final String userid, final String checkUserid, final STYPE stype, final String saccount, final String bundleid, final AuthCallBack callback) {
        String stypeString = "";
        if (stype != null){
            stypeString = stype.getName();
        }

        String requestContet = buildRequestBody(action, idfa, userid, checkUserid, stypeString, saccount, bundleid);
        if (DLog.isDebug()) {
            DLog.d("[Sample_YFAuth] auth requestContet=> " + requestContet);
        }

        // A fresh random nonce and the current millisecond time make each signature differ, even
        // for identical bodies.
        String xUserNonce = UUID.randomUUID().toString();
        String xUserTS = String.valueOf(System.currentTimeMillis());

        // SHA-1 over the body, nonce, timestamp and a fixed salt string, joined in that order; the
        // server must hash the same concatenation, so changing the order or the body after this
        // line breaks verification.
        String signSHA1 = SignTools.getSHA1(requestContet + xUserNonce + xUserTS + "YOUR_SIGN_SALT");

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-User-Nonce", xUserNonce);
        headers.put("X-User-TS", xUserTS);
        headers.put("X-User-SN", signSHA1);
        headers.put("X-User-Ver", "1.0");

        // The endpoint can be overridden with the auth.server system property.
        HttpUtils.post(System.getProperty("auth.server", "https://auth.example/s"), headers, requestContet, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (DLog.isDebug()) {
                    DLog.d("[Sample_YFAuth] auth onFailure=> " + e.getLocalizedMessage());
                }

                if (callback != null) {
                    // Network failures map to 400 with the exception message.
                    callback.onFailed(400, e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The reply body is plain text, not JSON: a userid, "1", or empty.
                    String responseContent = new String(response.responseContent, "utf-8");
                    if (DLog.isDebug()) {
                        DLog.d("[Sample_YFAuth] auth responseContent=> " + responseContent);
                    }


                    YFUser userObj = new YFUser();
                    if (action == AuthClient.ACTION_CHECK_LOGIN) {//验证online

                        // Only the exact text "1" accepts the checked id; anything else, including
                        // empty, reports 406 and leaves the cache and listeners untouched.
                        if ("1".equals(responseContent)) {
                            userObj.setUserid(checkUserid);
                        } else {
                            if (callback != null) {
                                callback.onFailed(406, "checkLogin is failed, the userid is illegal!");
                            }
                            return;
                        }

                    } else if (action == AuthClient.ACTION_SELECT_USER) {//查询

                        // An empty reply means no account is bound; a non-empty one is taken as
                        // the bound userid and, as with a login, replaces the cached user.
                        if (TextUtils.isEmpty(responseContent)) {

                            if (callback != null) {
                                callback.onFailed(406, "query is failed, No user has been bound!");
                            }
                            return;

                        } else {
                            userObj.setUserid(responseContent);
                        }

                    } else {//其它

                        // For login and bind actions an empty reply keeps the userid sent with the
                        // request, which is empty on a first visitor login.
                        if (TextUtils.isEmpty(responseContent)) {
                            //如果是返回空，取本地的
                            userObj.setUserid(userid);
                        } else {
                            userObj.setUserid(responseContent);
                        }
                    }

                    // The stored user always carries the request's idfa, stype, saccount and
                    // bundleid, never values from the server.
                    userObj.setIdfa(idfa);
                    userObj.setStype(stype);
                    userObj.setSaccount(saccount);
                    userObj.setBundleid(bundleid);

                    userObj.setLastAliveTime();

                    // Listeners run before saveUser, so UserCache.getUser inside a listener still
                    // returns the old user, and an exception from a listener skips the save and is
                    // reported as 401.
                    YFUser oldUser = UserCache.getUser();
                    notifyStateChanged(oldUser, userObj);
                    UserCache.saveUser(userObj);


                    if (callback != null) {
                        callback.onSuccess(userObj);
                    }

                } catch (Exception e) {

                    DLog.e(e);

                    if (callback != null) {
                        // Any error while decoding, notifying or saving is reported as 401.
                        callback.onFailed(401, e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 构造请求数据
     */
    private static String buildRequestBody(int action, String idfa, String userid, String checkUserid, String stype, String saccount, String bundleid) {
        try {
            JSONObject obj = new JSONObject();
            // Fields sent for every action; action goes as a string such as "30".
            obj.put("action", String.valueOf(action));
            obj.put("idfa", idfa);
            obj.put("bundleid", bundleid);
            obj.put("platform", "1");

            // Only these actions carry userid, stype and saccount; actions 10 and 11 send just the
            // common fields.
            if (action == AuthClient.ACTION_LOGIN_SOCIAL || action == 50 || action == AuthClient.ACTION_BIND_LOGIN) {
                obj.put("userid", userid);
                obj.put("stype", stype);
                obj.put("saccount", saccount);
            }

            // Example: checkAuth("u1") yields a body with action "30" and check_userid "u1"
            // alongside the common fields.
            if (action == AuthClient.ACTION_CHECK_LOGIN) {
                obj.put("check_userid", checkUserid);
            }

            // The lookup sends the social pair but no userid.
            if (action == AuthClient.ACTION_SELECT_USER) {
                obj.put("stype", stype);
                obj.put("saccount", saccount);
            }

            return obj.toString();

        } catch (JSONException e) {
            DLog.e(e);
        }

        // On a JSON error this empty string is what gets signed and posted.
        return "";
    }

    /**
     * Listeners are told (old, null) even when no user was cached, and then the cache is cleared;
     * returns false only if either step throws.
     */
    public static boolean signOut() {
        try {
            YFUser oldUser = UserCache.getUser();
            notifyStateChanged(oldUser, null);
            UserCache.clearUser();
            return true;
        } catch (Exception e) {
            DLog.e(e);
        }

        return false;
    }

    public static void addListener(AuthStateChangedListener l) {
        if (listeners == null) {
            listeners = new ArrayList<AuthStateChangedListener>();
        }

        // Duplicates are allowed, so a listener added twice is called twice per change.
        listeners.add(l);
    }

    public static void removeListener(AuthStateChangedListener l) {
        if (listeners != null) {
            try{
                // Removes one occurrence per call.
                listeners.remove(l);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    private static void notifyStateChanged(YFUser oldUser, YFUser newUser) {
        if (listeners != null) {
            // A copy is walked, so a listener may add or remove listeners from inside onStateChanged.
            for (AuthStateChangedListener listener : new ArrayList<AuthStateChangedListener>(listeners)) {
                listener.onStateChanged(oldUser, newUser);
            }
        }
    }
}
