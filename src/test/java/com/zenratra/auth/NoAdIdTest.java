/*
 * Robolectric tests of YFAuthAgent on a device where advertising_id is never set, talking to the
 * server that ServerTestBase starts for each test. Visitor sign-in must still give a user with a
 * non-empty userid. Every other call tried here must fail with code 410: sign-in, binding and
 * lookup by ad id, and also bindSocial and queryBySocial.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenratra.auth.m.STYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A device with no ad id; it runs in a JVM of its own, since an ad id once read stays.
 */
@RunWith(RobolectricTestRunner.class)
public class NoAdIdTest extends ServerTestBase {

    @Before
    public void setUpDevice() {
        // JUnit runs superclass @Before methods first, so auth.server already names this test's
        // fresh server when the agent is set up.
        YFAuthAgent.onApploctionCreated(RuntimeEnvironment.getApplication());
    }

    @Test
    public void visitorSignInStillGivesUser() throws Exception {
        assertFalse(call(YFAuthAgent::authVisitor).user.getUserid().isEmpty());
    }

    @Test
    public void adIdCallsAnswer410() throws Exception {
        assertEquals(410, call(YFAuthAgent::authIdfa).failedCode);
        assertEquals(410, call(YFAuthAgent::bindIdfa).failedCode);
        assertEquals(410, call(back -> YFAuthAgent.bindSocial(STYPE.EMAIL, "me@example.com", back)).failedCode);
        assertEquals(410, call(YFAuthAgent::queryByIdfa).failedCode);
        assertEquals(410, call(back -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "me@example.com", back)).failedCode);
    }
}
