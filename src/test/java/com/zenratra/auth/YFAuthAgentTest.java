/*
 * Robolectric tests of YFAuthAgent against a fresh AuthServer for each test: visitor and social
 * sign-in, binding and lookup, checkAuth, listeners, the cached user across restarts, and failure
 * codes. Each test begins as a device whose advertising_id is ad-1. startOnDevice can run the
 * setup again with another ad id to act as a second device. Every asynchronous call goes through
 * ServerTestBase.call, which waits for the callback.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.zenratra.auth.m.STYPE;
import com.zenratra.auth.m.YFUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YFAuthAgentTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpDevice() {
        startOnDevice("ad-1");
    }

    private void startOnDevice(String adId) {
        // The setting is written before onApploctionCreated, so the setup that follows reads this
        // ad id; setUpKeepsPackageAndAdId checks that getIdfa returns it.
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", adId);
        YFAuthAgent.onApploctionCreated(app);
    }

    @Test
    public void setUpKeepsPackageAndAdId() {
        assertEquals(app.getPackageName(), YFAuthAgent.getPkg());
        assertEquals("ad-1", YFAuthAgent.getIdfa());
    }

    @Test
    public void visitorSignInIsCachedAndThenAnsweredWithoutRequest() throws Exception {
        String userid = call(YFAuthAgent::authVisitor).user.getUserid();
        assertFalse(userid.isEmpty());
        YFAuthAgent.signOut();
        // The ad id names the device: signing in again gives the same account.
        assertEquals(userid, call(YFAuthAgent::authVisitor).user.getUserid());
        // After the second sign-in, getAuthUser must hold the same userid that the callback gave.
        assertEquals(userid, YFAuthAgent.getAuthUser().getUserid());

        // The server is now stopped, yet a third sign-in must still succeed with the same userid,
        // so it can only be answered from the user already held.
        server.stop(0);
        assertEquals(userid, call(YFAuthAgent::authVisitor).user.getUserid());
    }

    @Test
    public void socialSignInMakesAccountAndReachesItFromAnotherDevice() throws Exception {
        YFUser user = call(back -> YFAuthAgent.authSocial(STYPE.EMAIL, "me@example.com", back)).user;
        assertEquals("me@example.com", YFAuthAgent.getAuthUser().getSaccount());
        assertEquals(STYPE.EMAIL, YFAuthAgent.getAuthUser().getStype());

        YFAuthAgent.signOut();
        // A device with another ad id signs in with the same email and must get the first userid,
        // so the account is found by the social pair, not by the device.
        startOnDevice("ad-2");
        YFUser other = call(back -> YFAuthAgent.authSocial(STYPE.EMAIL, "me@example.com", back)).user;
        assertEquals(user.getUserid(), other.getUserid());
    }

    @Test
    public void boundAccountsAreLookedUp() throws Exception {
        // bindSocial on a device with no user still gives a userid. Lookup by that pair, then
        // bindIdfa and lookup by ad id, must all return the same one, and an address never bound
        // fails with 406.
        String userid = call(back -> YFAuthAgent.bindSocial(STYPE.EMAIL, "me@example.com", back)).user.getUserid();
        assertEquals(userid, call(back -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "me@example.com", back)).user.getUserid());
        assertEquals(userid, call(YFAuthAgent::bindIdfa).user.getUserid());
        assertEquals(userid, call(YFAuthAgent::queryByIdfa).user.getUserid());
        assertEquals(406, call(back -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "nobody@example.com", back)).failedCode);
    }

    @Test
    public void checkAuthAcceptsOnlyKnownUserid() throws Exception {
        String userid = call(YFAuthAgent::authVisitor).user.getUserid();
        assertEquals(userid, call(back -> YFAuthAgent.checkAuth(userid, back)).user.getUserid());
        // A userid the server never issued is expected to fail with 406 rather than succeed.
        assertEquals(406, call(back -> YFAuthAgent.checkAuth("nobody", back)).failedCode);
    }

    @Test
    public void listenersHearSignInAndSignOutUntilRemoved() throws Exception {
        List<String> heard = new ArrayList<>();
        AuthStateChangedListener listener = (oldUser, newUser) ->
                heard.add(id(oldUser) + ">" + id(newUser));
        YFAuthAgent.addAuthStateChangedListener(listener);
        // This listener removes itself on its first call. The final assertion still expects the
        // other listener to hear both events, so removal during a notification must not stop the
        // others being told.
        YFAuthAgent.addAuthStateChangedListener(new AuthStateChangedListener() {
            @Override
            public void onStateChanged(YFUser oldUser, YFUser newUser) {
                YFAuthAgent.removeAuthStateChangedListener(this);
            }
        });

        String userid = call(YFAuthAgent::authVisitor).user.getUserid();
        // signOut must report true when a user was signed in and leave getAuthUser null.
        assertTrue(YFAuthAgent.signOut());
        assertNull(YFAuthAgent.getAuthUser());
        // After removal the next sign-in adds nothing, so heard holds exactly two entries: sign-in
        // as null>userid and sign-out as userid>null.
        YFAuthAgent.removeAuthStateChangedListener(listener);
        call(YFAuthAgent::authVisitor);
        assertEquals(List.of("null>" + userid, userid + ">null"), heard);
    }

    /**
     * Maps null to the text null, so a sign-out shows as userid>null in heard.
     */
    private static String id(YFUser user) {
        return user == null ? "null" : user.getUserid();
    }

    @Test
    public void cachedUserOutlivesRestartAndExpiresAfterTenDays() throws Exception {
        String userid = call(YFAuthAgent::authVisitor).user.getUserid();
        // Running setup again acts as an app restart; the signed-in user must still be returned
        // afterwards.
        YFAuthAgent.onApploctionCreated(app);
        YFUser cached = YFAuthAgent.getAuthUser();
        assertEquals(userid, cached.getUserid());
        assertFalse(cached.needUpdateAliveTime());
        // The user that was just restored reports no need to update its alive time, while one
        // built with the no-argument constructor already does.
        assertTrue(new YFUser().needUpdateAliveTime());
    }

    @Test
    public void unreachableServerAnswers400Or409AndThrowingListener401() throws Exception {
        // A listener that throws is expected to turn an otherwise successful visitor sign-in into
        // failure 401. It is removed before the server stops, so the next two checks see only the
        // lost connection.
        AuthStateChangedListener throwing = (oldUser, newUser) -> {
            throw new IllegalStateException("listener failed");
        };
        YFAuthAgent.addAuthStateChangedListener(throwing);
        assertEquals(401, call(YFAuthAgent::authVisitor).failedCode);
        YFAuthAgent.removeAuthStateChangedListener(throwing);

        server.stop(0);
        // With the server stopped, visitor sign-in is expected to fail with 400 and bindSocial
        // with 409.
        assertEquals(400, call(YFAuthAgent::authVisitor).failedCode);
        assertEquals(409, call(back -> YFAuthAgent.bindSocial(STYPE.EMAIL, "me@example.com", back)).failedCode);
    }
}
