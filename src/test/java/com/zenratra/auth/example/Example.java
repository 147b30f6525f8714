/*
 * Runs one pass through YFAuthAgent's public calls on a Robolectric device whose Application is
 * ExampleApp, and prints each result. The ad id goes into secure settings first, and only then is
 * ExampleApp created, so its onCreate sets up the agent with that id. Each call goes through
 * print, which waits for the callback and makes the test fail on onFailed or on timeout. The last
 * line shows signOut's result and the user left after it.
 */
package com.zenratra.auth.example;

import android.provider.Settings;

import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.STYPE;
import com.zenratra.auth.m.YFUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The library's one short example, with Robolectric as the device: see README.md for how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
@LazyApplication(LazyLoad.ON)
public class Example {

    @Test
    public void run() throws Exception {
        // The device's ad id, as the device has it before the app starts (Robolectric's settings
        // need no resolver, and no app has one yet); then Robolectric starts ExampleApp.
        Settings.Secure.putString(null, "advertising_id", "example-ad-id");
        // LazyApplication ON holds back creating ExampleApp until this call, which is why the ad
        // id could be written before the app exists.
        RuntimeEnvironment.getApplication();

        String userid = print("authVisitor", YFAuthAgent::authVisitor).getUserid();
        print("bindSocial", back -> YFAuthAgent.bindSocial(STYPE.EMAIL, "me@example.com", back));
        print("queryBySocial", back -> YFAuthAgent.queryBySocial(STYPE.EMAIL, "me@example.com", back));
        // The userid comes from the visitor sign-in above, so the server already knows it.
        print("checkAuth", back -> YFAuthAgent.checkAuth(userid, back));
        System.out.println("signOut => " + YFAuthAgent.signOut() + ", user now " + YFAuthAgent.getAuthUser());
    }

    private static YFUser print(String call, Consumer<AuthCallBack> job) throws Exception {
        CompletableFuture<YFUser> answer = new CompletableFuture<>();
        job.accept(new AuthCallBack() {
            @Override
            public void onSuccess(YFUser user) {
                answer.complete(user);
            }

            @Override
            public void onFailed(int failedCode, String failedTips) {
                // Completing exceptionally makes get below throw an ExecutionException wrapping
                // this AssertionError, so the failure code and tips appear in the test failure.
                answer.completeExceptionally(new AssertionError(call + " failed: " + failedCode + " " + failedTips));
            }
        });
        // Waits at most ten seconds; with no callback by then, get throws TimeoutException.
        YFUser user = answer.get(10, TimeUnit.SECONDS);
        System.out.println(call + " => " + user.getUserid());
        return user;
    }
}
