/*
 * Application subclass that adds nothing to startup beyond calling super.
 */
package com.briroto.videoreverse;

import android.app.Application;

public class MyApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
