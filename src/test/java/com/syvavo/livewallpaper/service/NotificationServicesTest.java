/*
 * Tests that a scenario listing one service (sms, email, call, notification or accelerometer) has
 * that source's broadcasts or sensor samples delivered to its ScenarioController, and that none
 * arrive after release. start() writes a scenario that lists only that service and builds an
 * anonymous controller subclass on a new thread. Its handleBundle and forwardSensorEvent overrides
 * only record into the test's lists. deliverUntilRelease sends the same intent before and after
 * release and expects exactly one recorded bundle.
 */
package com.syvavo.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Each device source that a scenario lists reaches its controller until the controller is released. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the controller overrides; JUnit makes a new instance per test, so each test
     * starts with empty lists.
     */
    private final List<Bundle> bundles = new ArrayList<Bundle>();
    private final List<float[]> samples = new ArrayList<float[]>();

    /** The wallpaper's controller of a scenario that lists the service, built on a thread without a Looper. */
    private ScenarioController start(final String service) throws Exception {
        // External storage is reported mounted before the scenario file is written; the scenario
        // has no layers, so only its service matters.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.writeFile(context, "scenario/" + service + ".json", ("{'name':'" + service + "','next_scenario':{},"
                + "'frame_rate':30,'camera':{'type':'ortho'},'layer':[],'service':[{'name':'" + service + "'}]}").getBytes());
        // A one-element array lets the thread hand the controller back, because the anonymous
        // class can only change the contents of a final local.
        final ScenarioController[] controller = new ScenarioController[1];
        Thread gl = new Thread() {
            @Override
            public void run() {
                controller[0] = new ScenarioController(context, service, false) {
                    @Override
                    public boolean handleBundle(Context c, Bundle bundle) {
                        bundles.add(bundle);
                        return true;
                    }

                    @Override
                    public void forwardSensorEvent(String type, float x, float y, float z, long timestamp) {
                        samples.add(new float[] {x, y, z});
                    }
                };
            }
        };
        // join() waits until construction has finished, so controller[0] is set before it is
        // returned.
        gl.start();
        gl.join();
        return controller[0];
    }

    /** The broadcast reaches the controller once; after release it no longer does. */
    private Bundle deliverUntilRelease(String service, Intent intent, String permission) throws Exception {
        ScenarioController controller = start(service);
        // Idling the main looper delivers the broadcast to the receiver the controller registered.
        context.sendBroadcast(intent, permission);
        ShadowLooper.idleMainLooper();
        assertEquals(1, bundles.size());
        // The controller adds the service name under "service" to the bundle it passes on.
        assertEquals(service, bundles.get(0).getString("service"));

        controller.release(context);
        context.sendBroadcast(intent, permission);
        ShadowLooper.idleMainLooper();
        // The second broadcast, sent after release, must not add a bundle.
        assertEquals(1, bundles.size());
        return bundles.get(0);
    }

    @Test
    public void smsArriving() throws Exception {
        // The device is made to report telephony before the sms service starts.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("format", "3gpp");
        assertEquals("3gpp", deliverUntilRelease("sms", sms, null).getString("format"));
    }

    @Test
    public void emailArriving() throws Exception {
        Intent mail = new Intent("android.intent.action.PROVIDER_CHANGED", Uri.parse("content://gmail-ls/unread/^i"))
                .putExtra("count", 3);
        assertEquals(3, deliverUntilRelease("email", mail, null).getInt("count"));
    }

    @Test
    public void callRinging() throws Exception {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
        assertEquals("5551234", deliverUntilRelease("call", ringing, null).getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
    }

    @Test
    public void pushNotificationForTheApp() throws Exception {
        // The broadcast below is sent with this permission required, so the app is granted it
        // first.
        shadowOf(context).grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "hello");
        assertEquals("hello", deliverUntilRelease("notification", push, "com.google.android.c2dm.permission.SEND")
                .getString("message"));
    }

    @Test
    public void accelerometerSamples() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The sensor is added before start so the controller's listener can register for it.
        ScenarioController controller = start("accelerometer");

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {10f, 20f, 30f}).build());
        assertEquals(1, samples.size());
        // One sample of 10, 20, 30 averaged over ten slots gives 10 / 10 = 1 and 30 / 10 = 3, so
        // empty slots count as zero.
        assertEquals(1f, samples.get(0)[0], 0.001f); // the listener's average of the last 10 samples
        assertEquals(3f, samples.get(0)[2], 0.001f);

        controller.release(context);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 3f}).build());
        // After release the listener is gone and the second sample is not forwarded.
        assertEquals(1, samples.size());
    }
}
