/*
 * Sets up YFAuthAgent in onCreate, after super.onCreate, before any activity is created.
 */
package com.zenratra.auth.example;

import android.app.Application;

import com.zenratra.auth.YFAuthAgent;

/**
 * An app's Application, as the library asks to be set up.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        YFAuthAgent.onApploctionCreated(this);
    }
}
