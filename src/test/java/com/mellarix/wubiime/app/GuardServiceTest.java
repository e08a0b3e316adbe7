/*
 * Follows the guard service from the first screen's start intent to its timer fetching the
 * cloud-input key from a local stub server. The service is built from the very intent the entry
 * activity started and created without a start command. The test then waits until the settings
 * hold a non-blank key.
 */
package com.mellarix.wubiime.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mellarix.framework.utils.StringUtils;
import com.mellarix.stub.server.StubServer;
import com.mellarix.wubiime.app.service.GuardService;
import com.mellarix.wubiime.ime.account.SundriesSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The guard service: started from the first screen, it fetches the cloud-input key from the
 * server on its timer.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

    private StubServer server;

    @Before
    public void setUp() {
        Waits.freshSingletons();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        Waits.freshSingletons();
    }

    @Test
    public void entryStartsGuardWhoseTimerFetchesCloudKey() {
        Robolectric.buildActivity(EntryActivity.class).setup();
        // The entry activity's next started service must be the guard.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GuardService.class.getName(), started.getComponent().getClassName());

        // Only create() runs, so whatever fetches the key is started from there.
        ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class, started).create();
        SundriesSettings settings = SundriesSettings.getInstance(RuntimeEnvironment.getApplication());
        Waits.until(() -> !StringUtils.isBlank(settings.getCloudInputEncryptKey()));
        // The fetched key is 32 characters long.
        assertEquals(32, settings.getCloudInputEncryptKey().length());
        // Ends the service's lifecycle before the server is stopped in tearDown.
        guard.destroy();
    }
}
