/*
 * An activity that only runs the base onCreate; DefaultSmsUtil enables and disables it with the
 * SMS components.
 */
package com.braranor.weshare.activity.cp.service;

import android.app.Activity;
import android.os.Bundle;

public class ForDefaultSmsActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
