package com.jalvafen.example;

import android.app.Application;

import com.jalvafen.LPPushClient;

/**
 * Configures the push client when the app starts, before Android constructs the GCM service,
 * which reads the sender id.
 */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LPPushClient.getInstance().initWithConfiguration(this, "jalvafen.xml");
    }
}
