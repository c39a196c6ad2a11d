/*
 * Helpers for screens: a connectivity check, and a dialog that stores whether ads should be
 * personalised. Both dialog buttons end in SaveConsent, which writes two FastSave flags.
 */
package mobi.ixvenex.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

public class RimanClass
{
    public static boolean isOnline(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, info stays null and isOnline returns
        // false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks on the given activity whether ads may be personalised, and stores the answer as
     * SHOW_NON_PERSONALIZE_ADS with ADS_CONSENT_SET, so the question is asked once.
     */
    public static void DoConsentProcess(Context context, Activity activity)
    {
        // The dialog is not cancelable, so back and outside taps do nothing. It closes only
        // through a button, and each button writes both flags.
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("May we show ads picked for you? Otherwise the ads are not personalised.")
                .setCancelable(false)
                .setPositiveButton("Personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag stores the negation of the choice: "Personalised" saves
                        // SHOW_NON_PERSONALIZE_ADS as false.
                        SaveConsent(false);
                    }
                })
                .setNegativeButton("Not personalised", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SaveConsent(true);
                    }
                })
                .show();
    }

    private static void SaveConsent(boolean non_personalize)
    {
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", non_personalize);
        // ADS_CONSENT_SET becomes true whichever button was pressed; only SHOW_NON_PERSONALIZE_ADS
        // carries the answer.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }
}
