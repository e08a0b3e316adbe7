/*
 * Checks where the launcher activity sends the user by waiting out a delayed jump and then reading
 * the next started activity. With permissions granted, the first launch stores a first-launch time
 * and goes to the guide, or to the settings screen once this input method is the default. The jump
 * is held while the activity is paused and fires once on resume. With a permission refused,
 * nothing is recorded; the screen shows a toast, opens the app-details settings and finishes.
 */
package com.mellarix.wubiime.app;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.mellarix.wubiime.app.settings.CloudSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routing: first launch record, guide or settings, and a refused permission. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /**
     * The three permissions granted or denied in each test; the refused case expects exactly this
     * many to be requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStore() {
        // The store is a singleton that would keep the previous test's application.
        ReflectionHelpers.setStaticField(CloudSettings.class, "instance", null);
    }

    private Intent launch() {
        Robolectric.buildActivity(EntryActivity.class).setup();
        // Idling 500 ms lets the delayed routing run before the started activity is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns a
        // later start or null.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstStartRecordsLaunchAndOpensGuideUnlessImeIsDefault() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertEquals(GuideSelectIme.class.getName(), launch().getComponent().getClassName());
        // A non-zero time shows the first launch stored it.
        assertNotEquals(0, CloudSettings.getInstance(app).getFirstLaunchTime());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.mellarix.wubiime/.ime.GuangSuImeService");
        // A second launch in the same test, now with this input method as the default.
        assertEquals(SettingActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void jumpWaitsWhilePausedAndRunsOnceAfterResume() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        controller.pause();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // While paused, the jump is not taken even after the wait.
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.resume();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(GuideSelectIme.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Null here proves resuming started the guide only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionShowsToastAndAppDetails() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
        assertEquals(3, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions.length);
        // Drops any activity started during setup, so the next read sees only what the permission
        // answer starts.
        shadowOf(app).getNextStartedActivity();
        // Nothing is recorded while permissions are refused.
        assertEquals(0, CloudSettings.getInstance(app).getFirstLaunchTime());
        // A single denial among the three is enough to take the refusal path.
        controller.get().onRequestPermissionsResult(1024, PERMISSIONS, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertTrue(controller.get().isFinishing());
    }
}
