/*
 * On onCreate, after the superclass setup, keeps the first application object in a static field
 * and stores itself as the context field.
 */
package com.braranor;

import android.app.Application;
import android.content.Context;

public class CommonApplication extends Application {

    private static CommonApplication instance;

    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        if (instance == null) {
            instance = this;
        }
        appContext = this;
    }

}
