/*
 * Two small UI helpers. One stops taps on an EditText from raising the soft keyboard while keeping
 * its cursor. The other shows an indeterminate, non-cancelable progress dialog and returns it.
 */
package mobi.ixvenex.calculator.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.EditText;

public class MiscUtils
{
    /** The field keeps its cursor, but taps no longer bring up the soft keyboard. */
    public static void hideKeyboardForTextInput(EditText editText)
    {
        editText.setShowSoftInputOnFocus(false);
    }

    /** Shows a spinner with the message that the user cannot cancel; the caller dismisses it. */
    public static ProgressDialog showLoadingIndicator(Activity activity, String message)
    {
        return ProgressDialog.show(activity, null, message, true, false);
    }
}
