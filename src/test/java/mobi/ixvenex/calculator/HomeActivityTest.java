/*
 * Robolectric tests of HomeActivity cover the application's startup values, the calculator button,
 * back, and the camera flow. That flow runs through permission, capture, uCrop and OCR into a
 * started CalculatorActivity. One VisionServer on a free local port serves the whole class, and
 * the scan test points RimanHelper.vision_api_url at it. Whether CAMERA is granted on the
 * application decides if the camera button starts a capture or only requests the permission.
 */
package mobi.ixvenex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import vision.VisionServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
    /**
     * Shared by all tests; startVision starts it once and stopVision stops it after the last test.
     */
    static HttpServer vision;

    @BeforeClass
    public static void startVision() throws Exception
    {
        // Port 0 takes any free port; Scan.useVision reads the actual port from getAddress.
        vision = VisionServer.start(0);
    }

    @AfterClass
    public static void stopVision()
    {
        vision.stop(0);
    }

    @Test
    public void startFillsHelperAndHidesAds()
    {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FireBaseInitializeApp);
        // Robolectric creates FireBaseInitializeApp before each test, and in this build it fills
        // the helper's ids with "unset".
        assertEquals("unset", RimanHelper.fire_base_key);
        assertEquals("unset", RimanHelper.fb_interstitial_id);
        SharedPreferences saved = app.getSharedPreferences("FastSave", Context.MODE_PRIVATE);
        assertTrue(saved.contains("GOOGLE_PLAY_STORE_USERS_ONLY"));
        // With default true, this passes only if false was actually stored; an absent key would
        // read true.
        assertFalse(saved.getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_camera).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_cal).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
    }

    @Test
    public void calculatorButtonOpensSimpleCalculator()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_cal).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is handed to the new activity so its extras reach onCreate, as on a
        // real start.
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, calc.findViewById(R.id.bt_camera).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.ad_layout).getVisibility());
        assertEquals("", ((TextView) calc.findViewById(R.id.txt_input)).getText().toString());
    }

    @Test
    public void backClosesHome()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void scanFromHomeOpensCalculatorWithAnswer() throws Exception
    {
        Scan.useVision(vision);
        Scan.installCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawn "12x3" must reach the calculator as "12*3", and 12*3 = 36 is shown as "36.0".
        Scan.photograph(home, "12x3");

        // A one-element array lets the lambda record the match, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        Scan.waitFor(() -> {
            // Each poll takes one started intent off the queue. Intents for other screens are
            // passed over until CalculatorActivity's appears, which happens only after OCR
            // answers.
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(CalculatorActivity.class.getName())) started[0] = next;
            return started[0] != null;
        });
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, started[0]).setup().get();
        assertEquals("12*3", ((TextView) calc.findViewById(R.id.txt_input)).getText().toString());
        assertEquals("36.0", ((TextView) calc.findViewById(R.id.txt_answer)).getText().toString());
        // A calculator opened from a scan hides its camera button instead of hiding it with GONE.
        assertEquals(View.INVISIBLE, calc.findViewById(R.id.bt_camera).getVisibility());
    }

    @Test
    public void deniedCameraStartsNoCapture() throws Exception
    {
        Scan.installCamera();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without a grant, the click must not start a capture. The loop drains every started
        // intent and rejects any capture action, then the CAMERA request is checked.
        home.findViewById(R.id.bt_camera).performClick();
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; )
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void cancelledCaptureKeepsHomeAndCaptureSurvivesProcessDeath() throws Exception
    {
        Scan.installCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Bundle saved = Scan.cancelCapture(controller);
        assertFalse(home.isFinishing());

        // Clearing the static file name imitates process death, so the path must come back from
        // the saved Bundle.
        HomeActivity.fileName = null;
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup(saved).get();
        // The camera's success result is delivered to the restored activity; a uCrop intent shows
        // the capture path survived.
        again.onActivityResult(HomeActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
    }
}
