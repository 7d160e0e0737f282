package com.talletia.feedback.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Base64;

import cn.dradaria.cloud.accounts.SignedIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.zx.AuthComp.AuthCompService;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {
    @After
    public void tearDown() {
        AuthCompService.signOut();
    }

    @Test
    public void feedbackOpensThePageWithTheClientAndAccountInfo() throws Exception {
        SignedIn.signIn("1001", "alice");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new FeedbackManager(activity).submitFeedback();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("com.android.browser", page.getPackage());
        assertTrue(page.getData().getPath().endsWith("/feedback/"));
        String clientData = page.getData().getQueryParameter("clientdata");
        JSONObject info = new JSONObject(new String(Base64.decode(clientData, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8));
        assertEquals("1001", info.getString("uid"));
        assertEquals("13800000000", info.getString("account"));
        assertEquals("4.0.0", info.getString("sdkVer"));
    }

    @Test
    public void anInstalledFeedbackAppIsFound() {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.talletia.feedback";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);

        assertTrue(GeneralUtils.isPackageInstalled("com.talletia.feedback"));
    }

    @Test
    public void confirmingTheClientInstallHandsTheInstallerAReadableContentUri() throws Exception {
        SignedIn.signIn("1001", "alice");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(activity.getFilesDir(), "FeedbackClient.apk");
        Files.write(apk.toPath(), "PK client".getBytes(StandardCharsets.UTF_8));
        // What Android 7 and later do for an app that targets them: a file:// URI leaving the app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            GeneralUtils.showInstallDialog(activity, apk.getPath(), new FeedbackManager(activity));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertEquals("PK client", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
