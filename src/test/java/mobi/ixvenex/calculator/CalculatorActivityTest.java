/*
 * Robolectric tests drive CalculatorActivity through its buttons and check the input and answer
 * fields, toasts and finishing. open() builds a fresh activity for every test. The scan tests also
 * start VisionServer on a free local port and use Scan to click the camera button, feed a drawn
 * image through capture and uCrop, and wait for the OCR reply. Static fields
 * (RimanHelper.is_simple_calc, HomeActivity.IsCamera, CalculatorActivity.fileName, vision_api_url)
 * outlive each test, so each test sets what it relies on.
 */
package mobi.ixvenex.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vision.VisionServer;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest
{
    ActivityController<CalculatorActivity> controller;
    CalculatorActivity calc;
    EditText input;
    TextView answer;

    @Before
    public void open()
    {
        // Static flags keep values from earlier tests, so they are reset before setup() runs
        // onCreate.
        RimanHelper.is_simple_calc = true;
        HomeActivity.IsCamera = false;
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        calc = controller.get();
        input = calc.findViewById(R.id.txt_input);
        answer = calc.findViewById(R.id.txt_answer);
    }

    void press(int... keys)
    {
        // Clicks the keys in order. Each id must exist in the current layout, or findViewById
        // returns null and performClick throws.
        for (int key : keys) calc.findViewById(key).performClick();
    }

    @Test
    public void keysEditAtTheCursor()
    {
        press(R.id.bt_1, R.id.bt_2, R.id.bt_plus, R.id.bt_3);
        assertEquals("12+3", input.getText().toString());
        // Puts the cursor between "12" and "+3", so keys insert there. "*(" gives "12*(+3", and
        // backspace then removes the character left of the cursor, the '('.
        input.setSelection(2);
        press(R.id.bt_multi, R.id.bt_left);
        assertEquals("12*(+3", input.getText().toString());
        press(R.id.bt_backspace);
        assertEquals("12*+3", input.getText().toString());

        // This only checks that some text appears; the value shown for 12*+3 is not pinned.
        press(R.id.bt_equal);
        assertFalse(answer.getText().toString().isEmpty());
        press(R.id.bt_c);
        assertEquals("", input.getText().toString());
        assertEquals("", answer.getText().toString());
    }

    @Test
    public void equalsEvaluates()
    {
        press(R.id.bt_left, R.id.bt_7, R.id.bt_minus, R.id.bt_2, R.id.bt_right, R.id.bt_multi, R.id.bt_4);
        press(R.id.bt_equal);
        assertEquals("(7-2)*4", input.getText().toString());
        // (7-2)*4 = 5*4 = 20, printed as a double's text, hence "20.0".
        assertEquals("20.0", answer.getText().toString());
    }

    @Test
    public void shortOrUnfinishedInputIsRefused()
    {
        // "12" is refused, and so is "12+" after the next press. Both give the same toast and
        // leave the answer empty.
        press(R.id.bt_1, R.id.bt_2, R.id.bt_equal);
        assertEquals("Please input valid equation...", ShadowToast.getTextOfLatestToast());
        // Clearing the last toast means the second assertion can only pass on a newly shown toast.
        ShadowToast.reset();
        press(R.id.bt_plus, R.id.bt_equal);
        assertEquals("Please input valid equation...", ShadowToast.getTextOfLatestToast());
        assertEquals("", answer.getText().toString());
    }

    @Test
    public void unreadableInputShowsNaN()
    {
        // The unclosed bracket passes the refusal check, reaches evaluation and comes back as NaN.
        press(R.id.bt_left, R.id.bt_1, R.id.bt_plus, R.id.bt_2, R.id.bt_equal);
        assertEquals("NaN", answer.getText().toString());
    }

    @Test
    public void backClosesCalculator()
    {
        calc.onBackPressed();
        assertTrue(calc.isFinishing());
    }

    @Test
    public void scanFromCalculatorReplacesInput() throws Exception
    {
        // Port 0 lets the system pick a free port; useVision reads the real one.
        HttpServer vision = VisionServer.start(0);
        try
        {
            // This must run before photographing so OCRTask posts to this local server and not to
            // Vision.
            Scan.useVision(vision);
            Scan.installCamera();
            // The typed 7 is not kept. The OCR text replaces the input, and 45/9 = 5, shown as
            // "5.0".
            press(R.id.bt_7);
            Scan.photograph(calc, "45/9");
            // The answer appears only after OCRTask posts back and the calculator evaluates, so
            // the test polls for it.
            Scan.waitFor(() -> answer.length() > 0);
            assertEquals("45/9", input.getText().toString());
            assertEquals("5.0", answer.getText().toString());
            // A scan started from the calculator keeps the same calculator open.
            assertFalse(calc.isFinishing());
        }
        finally
        {
            vision.stop(0);
        }
    }

    @Test
    public void unreachableOcrClosesDialogAndRefuses() throws Exception
    {
        HttpServer vision = VisionServer.start(0);
        Scan.useVision(vision);
        // The port is recorded first and the server stopped after, so the OCR request is refused
        // and OCRTask returns "".
        vision.stop(0);
        Scan.installCamera();
        Scan.photograph(calc, "45/9");
        // This is the loading dialog shown during OCR; it must close even when OCR fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Scan.waitFor(() -> !dialog.isShowing());
        assertEquals("Please input valid equation...", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void cancelledCaptureKeepsInputAndCaptureSurvivesProcessDeath() throws Exception
    {
        Scan.installCamera();
        press(R.id.bt_7);
        Bundle saved = Scan.cancelCapture(controller);
        assertFalse(calc.isFinishing());
        assertEquals("7", input.getText().toString());

        // Clearing the static file name imitates process death, so the restored activity must take
        // the capture path from the saved Bundle alone.
        CalculatorActivity.fileName = null;
        CalculatorActivity again = Robolectric.buildActivity(CalculatorActivity.class).setup(saved).get();
        // The camera's success result is delivered directly. Only a recovered path can lead to the
        // uCrop intent checked below.
        again.onActivityResult(CalculatorActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        Intent crop = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
    }
}
