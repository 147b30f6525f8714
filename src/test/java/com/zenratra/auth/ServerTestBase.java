/*
 * Base for tests that need the auth server. Before each test it starts a new AuthServer on a port
 * the OS picks and publishes that URL in the auth.server system property, and after the test it
 * stops the server. call hands an Answer to one asynchronous YFAuthAgent job and blocks until that
 * job reports success or failure.
 */
package com.zenratra.auth;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenratra.auth.m.YFUser;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stub.AuthServer;

/**
 * Starts the stand-in auth server on a free port for each test and points AuthClient at it.
 */
public abstract class ServerTestBase {
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and a new AuthServer starts with no accounts, so
        // no test sees another test's users.
        server = AuthServer.start(0);
        System.setProperty("auth.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/s");
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** What one call answered: the user on success, else the failure code. */
    protected static class Answer implements AuthCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        YFUser user;
        /**
         * Stays 0 when the call succeeds; user stays null when it fails.
         */
        int failedCode;

        @Override
        public void onSuccess(YFUser user) {
            this.user = user;
            done.countDown();
        }

        @Override
        public void onFailed(int failedCode, String failedTips) {
            this.failedCode = failedCode;
            done.countDown();
        }
    }

    protected static Answer call(Consumer<AuthCallBack> job) throws InterruptedException {
        Answer answer = new Answer();
        job.accept(answer);
        // The test fails if neither callback fires within ten seconds. The latch's countDown and
        // await also make the fields written on the callback thread visible here.
        assertTrue("no answer", answer.done.await(10, TimeUnit.SECONDS));
        return answer;
    }
}
