/*
 * Robolectric tests of the device report that the app sends on start. The report is posted to a
 * local CollectorServer whose address goes in the "collector.url" system property. Progress is
 * read from messages logged under the report's tag. A timestamp in AppPrefs decides whether a
 * report is due, and the tests move it to force or hold back a run. setUp and tearDown save and
 * restore the property, so tests do not affect each other's target.
 */
package app.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import app.speech.AppPrefs;
import collector.CollectorServer;
import com.dortalix.vocalcalc.MainActivity;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    /**
     * One hour in milliseconds, which fits in an int before being widened.
     */
    private static final long HOUR = 3600 * 1000;
    private CollectorServer server;
    private Application app;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = CollectorServer.start(0);
        // setProperty returns the previous value, kept so tearDown can restore it; null means no
        // value was set, so the property is cleared.
        url = System.setProperty("collector.url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        if (url != null) {
            System.setProperty("collector.url", url);
        } else {
            System.clearProperty("collector.url");
        }
    }

    private static List<String> statuses() {
        // The log messages under the report tag, in the order they were logged.
        return ShadowLog.getLogsForTag("DeviceAtlas").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static boolean hasStatus(String prefix) {
        return statuses().stream().anyMatch(s -> s.startsWith(prefix));
    }

    /** Idles the main looper until done holds, at most 20 s; then lets a last posted result run. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
        // The sleep and the final idle let a result posted just after the condition turned true
        // run before the assertions.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with its report held back by a report stored an hour ago. */
    private MainActivity startReported() {
        // A report stored only an hour ago means less than a day has passed, so the report on
        // start is skipped.
        AppPrefs.setDeviceAtlasMs(app, System.currentTimeMillis() - HOUR);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startedAppPostsItsDeviceReport() throws Exception {
        // With this permission granted, the permissions section records it as true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> statuses().contains("Completed"));

        assertEquals(1, server.received().size());
        JSONObject payload = new JSONObject(server.received().get(0));
        JSONObject data = payload.getJSONObject("data");
        for (String section : new String[] {"build", "buildVersion", "cpu", "memory", "display", "telephony",
                "storage", "sensors", "permissions", "availableFeatures", "runtimeSystem", "network", "gpu", "web"}) {
            assertTrue(section, data.has(section));
        }
        assertEquals(Build.FINGERPRINT, data.getJSONObject("build").getString("fingerprint"));
        assertEquals(Build.VERSION.SDK_INT, data.getJSONObject("buildVersion").getInt("sdkInt"));
        assertTrue(data.getJSONObject("permissions").getBoolean(Manifest.permission.READ_PHONE_STATE));
        JSONObject info = payload.getJSONObject("info");
        assertEquals("0.16", info.getString("version"));
        assertEquals(app.getPackageName(), info.getString("applicationId"));
        // The date has minute resolution and a +0000 offset.
        assertTrue(info.getString("date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d\\+0000"));
        assertTrue(info.has("source") && info.has("dataCollectionTotalTime") && info.has("dataCollectionBlockingTime"));

        assertTrue(statuses().contains("Status POST " + server.url()));
        assertTrue(statuses().contains("Status HTTP response code: 200"));
        // After a successful post, the stored time moves to within the last hour.
        assertTrue(AppPrefs.getDeviceAtlasMs(app) > System.currentTimeMillis() - HOUR);
    }

    @Test
    public void reportRunsOnceADayPostsEachBuildOnceAndStoresTimeOnlyWithPermission() throws Exception {
        startReported();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // No status message after 1.5 s shows that the report on start was held back.
        assertFalse(hasStatus("Status"));

        // 25 hours ago is more than a day, so the next run is due.
        long dayAgo = System.currentTimeMillis() - 25 * HOUR;
        AppPrefs.setDeviceAtlasMs(app, dayAgo);
        MainActivity.reportDeviceData();
        await(() -> hasStatus("Status HTTP response code: 200"));
        assertEquals(1, server.received().size());
        // The phone-state permission is not granted in this test, so the stored time stays at its
        // earlier value.
        assertEquals(dayAgo, AppPrefs.getDeviceAtlasMs(app));

        // the same version and fingerprint are not posted again to the same address
        MainActivity.reportDeviceData();
        await(() -> hasStatus("Status Skipping as data already sent to url " + server.url()));
        assertEquals(1, server.received().size());
    }

    @Test
    public void unreachableAddressLeavesTheDataUnsent() throws Exception {
        // The socket binds a port and closes at the end of the block, so nothing listens there and
        // the post fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("collector.url", "http://127.0.0.1:" + closed.getLocalPort() + "/collector/");
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> hasStatus("Status Could not send data"));
        // A failed post leaves the collector's own preferences empty.
        assertTrue(app.getSharedPreferences("DC_SETTINGS", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void throwingSectionIsRecordedAndInvalidKeyKeepsThePreviousOne() throws Exception {
        MainActivity main = startReported();
        ((ShadowContextImpl) Shadow.extract(main.getBaseContext())).removeSystemService(Context.SENSOR_SERVICE);
        // A stored time of 0 makes the report due immediately.
        AppPrefs.setDeviceAtlasMs(app, 0);
        MainActivity.reportDeviceData();
        await(() -> server.received().size() == 1);

        JSONObject payload = new JSONObject(server.received().get(0));
        JSONObject data = payload.getJSONObject("data");
        String error = data.getJSONArray("errors").getString(0);
        assertTrue(error, error.startsWith("java.lang.NullPointerException"));
        assertTrue(error, error.contains(" - SensorInfo.getSensors("));
        assertTrue(data.has("build") && data.has("cpu") && data.has("storage") && data.has("gpu"));
        assertFalse(data.has("sensors"));
        // the app's key "YOUR_DEVICE_ATLAS_KEY" is refused, so the empty starting key stays
        assertEquals("", payload.getJSONObject("info").getString("dataCollectorKey"));
    }
}
