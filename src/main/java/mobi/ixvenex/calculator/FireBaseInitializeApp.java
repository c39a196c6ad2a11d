/*
 * Application class that sets up process-wide state before any activity runs: it starts the Mobile
 * Ads SDK and FastSave, records whether the app came from an accepted installer, and fills
 * RimanHelper's static id fields from two strings returned by native methods. The static
 * initializer loads "native-lib" when the class is initialized, which has to happen before
 * onCreate calls those native methods.
 */
package mobi.ixvenex.calculator;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication
{
    private static FireBaseInitializeApp fire_base_app;

    @Override
    public void onCreate()
    {
        super.onCreate();
        fire_base_app = this;

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_mob_app_id));
        // Initialize FastSave
        FastSave.init(getApplicationContext());
        // Verify installer id
        boolean play_store_user_only = verifyInstallerId(getApplicationContext());
        // Read later by CalculatorActivity.AdsProcess, which loads a banner only when this value
        // is true.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", play_store_user_only);

        // Admob
        String[] arr_admob = StringAdmobCode().split("::");
        RimanHelper.admob_pub_id = arr_admob[0];
        RimanHelper.admob_app_id = arr_admob[1];
        RimanHelper.admob_banner_ad_unit = arr_admob[2];
        RimanHelper.ad_mob_interstitial_id = arr_admob[3];
        RimanHelper.ad_mob_native_ad_id = arr_admob[4];

        RimanHelper.MERCHANT_ID = arr_admob[5];
        RimanHelper.In_App_Public_Key = arr_admob[6];
        RimanHelper.fire_base_key = arr_admob[7];

        // FB
        String[] arr_fb = StringFBCode().split("::");
        RimanHelper.fb_native_banner_id = arr_fb[0];
        RimanHelper.fb_native_id = arr_fb[1];
        RimanHelper.fb_rectangle_id = arr_fb[2];
        RimanHelper.fb_interstitial_id = arr_fb[3];
    }

    public native String StringAdmobCode();
    public native String StringFBCode();

    /**
     * Returns false when the installer name is null, as for an app installed without a store, or
     * is not one of the two listed packages.
     */
    public static boolean verifyInstallerId(Context context)
    {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    static
    {
        System.loadLibrary("native-lib");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before the
        // app's other code needs classes from them.
        MultiDex.install(this);
    }

    /**
     * Returns the instance recorded in onCreate, which is null until onCreate has run.
     */
    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }
}
