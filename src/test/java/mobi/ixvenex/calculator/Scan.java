/*
 * Test helper that plays both the camera app and the user. It registers a capture activity, draws
 * an equation into the file the capture intent names, and returns RESULT_OK. It then runs uCrop on
 * the resulting intent, presses crop and relays uCrop's result back. waitFor pumps the main looper
 * while background work finishes. installCamera must run before any camera click, and useVision
 * before photograph, so OCR reaches the local server.
 */
package mobi.ixvenex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** Plays the camera app and the user on uCrop's screen for the scan tests. */
class Scan
{
    /** Installs a camera app and clears FileProvider's cached roots, which outlive each test's folders. */
    static void installCamera() throws Exception
    {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity intents only match filters that carry CATEGORY_DEFAULT, so without it
        // the capture intent would not resolve to this component.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        packages.addIntentFilterForActivity(camera, filter);
        // sCache is private and static, so reflection is needed and get takes null as the
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Points OCRTask at the given Vision stand-in. */
    static void useVision(HttpServer vision)
    {
        RimanHelper.vision_api_url = "http://127.0.0.1:" + vision.getAddress().getPort() + "/v1/images:annotate";
    }

    /** Clicks the owner's camera button, takes a photo of the equation and crops it on uCrop's screen. */
    static void photograph(Activity owner, String equation) throws Exception
    {
        ShadowActivity shadow = shadowOf(owner);
        owner.findViewById(R.id.bt_camera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The image is saved to externalCacheDir/camera/ plus the Uri's last segment. That must be
        // the file the owner's FileProvider Uri points to, or the owner finds no photo.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Black 140-point text at (100,280) on an 800x450 white image, a single line for one-line
        // OCR to read.
        BufferedImage image = new BufferedImage(800, 450, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 450);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 140));
        g.drawString(equation, 100, 280);
        ImageIO.write(image, "png", new File(owner.getExternalCacheDir(), "camera/" + output.getLastPathSegment()));
        // Returning RESULT_OK for the capture makes the owner start uCrop; the next
        // started-for-result intent is expected to be it.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        UCropView view = cropper.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // uCrop loads the image in the background; crop is pressed only once the image view has a
        // drawable.
        waitFor(() -> view.getCropImageView().getDrawable() != null);
        cropper.findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick();
        waitFor(cropper::isFinishing);
        // The owner receives uCrop's own result code and data, as if uCrop had returned normally.
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Clicks the camera button, saves the state kept while the camera is open, and backs out of the camera. */
    static Bundle cancelCapture(ActivityController<? extends Activity> controller)
    {
        ShadowActivity shadow = shadowOf(controller.get());
        controller.get().findViewById(R.id.bt_camera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        Bundle saved = new Bundle();
        // State is saved while the camera would be open, when the process may be killed; the
        // Bundle is what the restore tests rebuild from.
        controller.saveInstanceState(saved);
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        return saved;
    }

    /** Lets background work (image loading, OCR) finish, running what it posts to the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // At most 600 polls of 50 ms, about 30 s, before the final assertion fails with "timed
        // out".
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            // Runs work posted to the main thread, such as onPostExecute and uCrop's image
            // callbacks, between polls.
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
