/*
 * Home screen that turns a photo into a calculator expression: a camera tap asks for the camera
 * permission, takes a photo into the external cache, lets uCrop crop it, runs OCRTask on the crop
 * and opens CalculatorActivity. onActivityResult routes control from the capture result to
 * cropImage and from the crop result to handleUCropResult, which starts the scan. The static
 * fileName links CameraProcess to the later result handling, and str_equation and
 * RimanHelper.is_simple_calc pass state to the calculator. Ad handling keeps the pending tap in
 * action_name, so NextScreen can finish that action straight away or after an interstitial closes.
 */
package mobi.ixvenex.calculator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import mobi.ixvenex.calculator.ocrtask.IOCRTaskListener;
import mobi.ixvenex.calculator.ocrtask.OCRTask;
import mobi.ixvenex.calculator.util.MiscUtils;

/**
 * Home screen with two entry points: the camera button runs capture, crop and OCR, then opens
 * CalculatorActivity with the recognised expression in str_equation; the calculator button opens
 * CalculatorActivity directly with is_simple_calc set.
 */
public class HomeActivity extends Activity {

    /**
     * Pending user action, compared case-insensitively by NextScreen with the three values below;
     * it starts as BACK.
     */
    String action_name = "back";
    String BACK="back",CAMERA="camera",CALCULATOR="calculator";

    ImageView bt_camera,bt_cal;
    /**
     * Set to the resumed instance in onResume and passed to the consent flow in AdMobConsent.
     */
    public static Activity activity;
    Typeface font_type;
    Animation push_animation;
    InterstitialAd admob_interstitial;

    RelativeLayout rel_native_ad;
    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request,interstitial_adRequest;

    /**
     * Request code for the camera intent; it is also the switch label that onActivityResult
     * matches for the capture result.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    /**
     * Static so the name chosen in CameraProcess is still there when onActivityResult rebuilds the
     * capture path; it must be set before the capture intent starts. fileName is also kept in the
     * saved instance state, as a static does not outlive the process.
     */
    public static String fileName,str_equation;
    /**
     * True after a camera tap is granted and false after a calculator tap; nothing here reads it.
     */
    public static boolean IsCamera;

    /** The image cropper parameters
     * Default values are set
     */
    private boolean lockAspectRatio = true;
    /**
     * Left false, so cropImage never applies bitmapMaxWidth and bitmapMaxHeight, and uCrop does
     * not limit the output size.
     */
    private boolean setBitmapMaxWidthHeight = false;
    /**
     * With lockAspectRatio true, the crop frame is held at 16:9.
     */
    private int ASPECT_RATIO_X = 16;
    private int ASPECT_RATIO_Y = 9;
    private int bitmapMaxWidth = 1000;
    private int bitmapMaxHeight = 1000;
    /**
     * JPEG quality, on a 0 to 100 scale, that uCrop uses for the cropped file.
     */
    private int IMAGE_COMPRESSION = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // After a process restart the saved name replaces the lost static, so a pending camera
            // result still finds its file; the current value is the fallback when the key is
            // missing.
            if (savedInstanceState != null) fileName = savedInstanceState.getString("fileName", fileName);
            setContentView(R.layout.activity_home);

            // An empty builder gives a VmPolicy that detects nothing, and it replaces whatever VM
            // policy was active for the process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            push_animation = AnimationUtils.loadAnimation(this,R.anim.button_push);
            // The typeface is loaded from the assets path held in RimanHelper.
            font_type = Typeface.createFromAsset(getAssets(),RimanHelper.roboto_font_path);

            bt_camera = findViewById(R.id.bt_camera);
            bt_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    // Records the tap so NextScreen can run CameraProcess if it is reached through
                    // the interstitial path.
                    action_name = CAMERA;
                    PermissionListener permissionlistener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            RimanHelper.is_ad_closed = false;
                            IsCamera = true;
                            FastSave.getInstance().getBoolean("REMOVE_ADS",false);
                            // Ads are switched off, so the interstitial is never shown here
                            boolean is_remove_ads = true;
                            if(!is_remove_ads)
                            {
                                ShowInterstitialAd();
                            }
                            else
                            {
                                CameraProcess();
                            }
                        }
                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        }
                    };

                    // TedPermission runs the listener above: onPermissionGranted starts the
                    // capture, and a refusal does nothing, so the tap has no effect.
                    TedPermission.with(HomeActivity.this).setPermissions(Manifest.permission.CAMERA).setPermissionListener(permissionlistener).check();
                }
            });
            bt_cal = findViewById(R.id.bt_cal);
            bt_cal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    // Records the tap so NextScreen opens the calculator when it is reached
                    // through the interstitial path.
                    action_name = CALCULATOR;
                    IsCamera = false;
                    FastSave.getInstance().getBoolean("REMOVE_ADS",false);
                    // Ads are switched off, so the interstitial is never shown here
                    boolean is_remove_ads = true;
                    if(!is_remove_ads)
                    {
                        ShowInterstitialAd();
                    }
                    else
                    {
                        // Marks plain calculator mode; CalculatorScreen sets the same flag again.
                        RimanHelper.is_simple_calc = true;
                        CalculatorScreen();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.toString();
        }
    }

    /**
     * The dialog returned by MiscUtils is handed to the listener, which dismisses it when OCRTask
     * reports a result.
     */
    public void scanImage(String path) {
        new OCRTask(new mIOCRTaskListener(MiscUtils.showLoadingIndicator(this, "Scanning image...")), path, this).execute();
    }
    /**
     * Receives the OCR text, turns it into an expression the calculator can read and opens
     * CalculatorActivity in scanned mode.
     */
    class mIOCRTaskListener implements IOCRTaskListener {
        final ProgressDialog dialog;
        mIOCRTaskListener(ProgressDialog dialog){
            this.dialog = dialog;
        }

        public void onResult(final String result) {
            System.out.println("show result: "+result);
            try {
                dialog.dismiss();
                // Maps the multiplication and division signs to operators, so OCR text "3x4÷2"
                // becomes "3*4/2"; replaceAll takes regexes, but these patterns have no special
                // characters.
                String expr = result.replaceAll("X", "*");
                expr = expr.replaceAll("x", "*");
                expr = expr.replaceAll("\u00f7", "/");
                str_equation = expr;
                // False marks the scanned-expression mode, unlike the calculator button path,
                // which sets true.
                RimanHelper.is_simple_calc = false;
                Intent in = new Intent(HomeActivity.this,CalculatorActivity.class);
                startActivity(in);
            }
            catch (Exception e)
            {
                e.toString();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and crop results; uCrop reports a failed crop through its result code.

        switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK)
                {
                    // The same fileName that CameraProcess passed as EXTRA_OUTPUT rebuilds the
                    // content URI of the photo the camera wrote.
                    cropImage(getCacheImagePath(fileName));
                } else {
                    // A cancelled capture or a non-OK code only records RESULT_CANCELED; no crop
                    // or scan follows.
                    setResultCancelled();
                }
                break;

            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK)
                {
                    handleUCropResult(data);
                } else {
                    setResultCancelled();
                }
                break;

            case UCrop.RESULT_ERROR:
                // uCrop puts the Throwable that describes the failure into the result intent.
                final Throwable cropError = UCrop.getError(data);
                Log.e("TAG", "Crop error: " + cropError);
                setResultCancelled();
                break;

            default:
                setResultCancelled();
        }
    }

    private void cropImage(Uri source) {
        // The crop output goes into the internal cache dir under the photo's display name. A
        // capture "123.jpg" in external-cache/camera is cropped to cacheDir/123.jpg.
        Uri destination = Uri.fromFile(new File(getCacheDir(), queryName(getContentResolver(), source)));

        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(IMAGE_COMPRESSION);

        // applying UI theme
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // With the defaults, the crop frame is locked to ASPECT_RATIO_X by ASPECT_RATIO_Y.
        if (lockAspectRatio)
            options.withAspectRatio(ASPECT_RATIO_X, ASPECT_RATIO_Y);

        if (setBitmapMaxWidthHeight)
            options.withMaxResultSize(bitmapMaxWidth, bitmapMaxHeight);

        // uCrop reports back through onActivityResult with UCrop.REQUEST_CROP as the request code.
        UCrop.of(source, destination)
                .withOptions(options)
                .start(this);
    }
    private void handleUCropResult(Intent data) {
        if (data == null) {
            setResultCancelled();
            return;
        }
        // getOutput gives the destination file URI set in cropImage, so getPath is a plain file
        // path that OCRTask can open.
        final Uri resultUri = UCrop.getOutput(data);
        scanImage(resultUri.getPath());
        // Stores a result holding the cropped URI under "path"; it is delivered only when this
        // activity finishes.
        setResultOk(resultUri);
    }
    private void setResultOk(Uri path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(Activity.RESULT_OK, intent);
    }
    /**
     * The intent carries no extras; only the code marks the outcome.
     */
    private void setResultCancelled() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture file name in the saved state so onCreate can restore it after the
        // process is recreated.
        outState.putString("fileName", fileName);
    }
    private Uri getCacheImagePath(String fileName) {
        // Photos go into a "camera" subfolder of the external cache, which is created on first
        // use.
        File path = new File(getExternalCacheDir(), "camera");
        if (!path.exists()) path.mkdirs();
        File image = new File(path, fileName);
        // FileProvider needs a provider with this authority whose paths cover the folder;
        // otherwise getUriForFile throws instead of returning a URI.
        return FileProvider.getUriForFile(HomeActivity.this, getPackageName() + ".provider", image);
    }
    /**
     * Reads the DISPLAY_NAME column from the first row of a query on the URI; for the FileProvider
     * URIs built here, that is the file name.
     */
    private static String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            // Refreshed on every resume, so the static always points at the instance last brought
            // to the front.
            activity = this;
            AdMobConsent();
        }
        catch (Exception e)
        {
            e.toString();
        }
    }
    /**
     * Decides whether ads may load. If offline, the ad area is hidden. Users marked EEA need the
     * consent flag before AdsProcess runs, and without it they go through RimanClass's consent
     * flow. Other users go straight to AdsProcess.
     */
    private void AdMobConsent() {
        FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        // Ads are switched off, so the ad views are always hidden
        boolean remove_ads = true;
        if (!remove_ads)
        {
            if ((RimanClass.isOnline(HomeActivity.this)))
            {
                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (eea_user)
                {
                    boolean is_consent_set = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (is_consent_set)
                    {
                        AdsProcess();
                    } else {
                        RimanClass.DoConsentProcess(HomeActivity.this, activity);
                    }
                } else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }
    private void AdsProcess()
    {
        // Ads load only when this stored flag is true; otherwise the ad area is hidden.
        boolean is_google_play = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false);
        if(is_google_play)
        {
            LoadAd();
        }
        else
        {
            HideViews();
        }
    }
    private void HideViews()
    {
        // The view is looked up again on each call, so hiding works even if LoadAd never ran.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }
    private void LoadAd() {
        try
        {
            // The "npa"="1" extras bundle, which asks AdMob for non-personalised ads, is attached
            // only when the stored flag is set.
            boolean non_personalize= false;
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            non_personalize = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

            if(non_personalize)
            {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                        .build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder().build();
            }

            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.VISIBLE);

            //Load Ad...
            LoadUnifiedNativeAd();

            // The interstitial starts loading now, and ShowInterstitialAd shows it later only if
            // isLoaded reports true.
            admob_interstitial = new InterstitialAd(HomeActivity.this);
            admob_interstitial.setAdUnitId(RimanHelper.ad_mob_interstitial_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    super.onAdClosed();
                    // After the ad is dismissed, the action saved in action_name is carried out,
                    // so the tap that led to the ad is not lost.
                    NextScreen();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void LoadUnifiedNativeAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, RimanHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each loaded ad replaces what the frame holds, so it never holds more than one ad
                // view.
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView ad_view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, ad_view);
                frameLayout.removeAllViews();
                frameLayout.addView(ad_view);
            }
        });
        // Video ads start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On a failed load the ad layout stays visible with an empty frame; only a log
                // line is written.
                Log.e("Unified Native:","Failed to load native ad!");
            }
        }).build();
        boolean non_personalize= false;
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        non_personalize = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

        if(non_personalize)
        {
            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class,extras)
                    .build();
        }
        else
        {
            native_ad_request = new AdRequest.Builder().build();
        }

        adLoader.loadAd(native_ad_request);
    }
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView adView)
    {
        // Keeps a reference so onPause and onDestroy can call destroy on it.
        unified_native_ad = unifiedNativeAd;
        VideoController vc = unified_native_ad.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adAdvert = adView.findViewById(R.id.ad_advertiser);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adStore = adView.findViewById(R.id.ad_store);
        View adIc = adView.findViewById(R.id.ad_app_icon);
        View adCall = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adIc);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvert);
        adView.setCallToActionView(adCall);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // The static image view is hidden because the MediaView shows the main image or video.
        adView.findViewById(R.id.ad_image).setVisibility(View.GONE);
        ((TextView) adHeadline).setText(unifiedNativeAd.getHeadline());
        ((TextView) adBody).setText(unifiedNativeAd.getBody());
        ((Button) adCall).setText(unifiedNativeAd.getCallToAction());

        // Each optional asset is hidden when null. INVISIBLE keeps the view's layout space, and
        // GONE frees it.
        if (unifiedNativeAd.getIcon() == null) {
            adIc.setVisibility(View.GONE);
        } else {
            ((ImageView) adIc).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            adIc.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getPrice() == null)
        {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(unifiedNativeAd.getPrice());
        }

        if (unifiedNativeAd.getStore() == null)
        {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(unifiedNativeAd.getStore());
        }

        if (unifiedNativeAd.getStarRating() == null)
        {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(unifiedNativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getAdvertiser() == null)
        {
            adAdvert.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvert).setText(unifiedNativeAd.getAdvertiser());
            adAdvert.setVisibility(View.VISIBLE);
        }

        // These lines run last and override the null checks above: body, stars and advertiser are
        // always shown, and store and price are always removed.
        adBody.setVisibility(View.VISIBLE);
        adStars.setVisibility(View.VISIBLE);
        adAdvert.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // setNativeAd comes after every asset view is registered and filled, so the ad view is
        // bound to a complete layout.
        adView.setNativeAd(unifiedNativeAd);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unified_native_ad != null)
        {
            Log.e("Destroy :","Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the native ad on each pause; the field still holds the same reference
        // afterwards.
        if (unified_native_ad != null)
        {
            Log.e("Pause :","Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling finishes the screen first, then NextScreen with BACK
        // calls finish again.
        super.onBackPressed();
        action_name = BACK;
        FastSave.getInstance().getBoolean("REMOVE_ADS",false);
        // Ads are switched off, so the interstitial is never shown here
        boolean is_remove_ads = true;
        if(!is_remove_ads)
        {
            ShowInterstitialAd();
        }
        else
        {
            NextScreen();
        }
    }
    /**
     * Shows the ad only when one was created and has finished loading; in every other case the
     * pending action runs at once.
     */
    private void ShowInterstitialAd() {
        if(admob_interstitial != null)
        {
            if(admob_interstitial.isLoaded())
            {
                admob_interstitial.show();
            }
            else
            {
                NextScreen();
            }
        }
        else
        {
            NextScreen();
        }
    }
    /**
     * Dispatch on action_name; a value that matches none of the three constants does nothing.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK))
        {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(CAMERA))
        {
            CameraProcess();
        } else if (action_name.equalsIgnoreCase(CALCULATOR))
        {
            CalculatorScreen();
        }

    }
    private void BackScreen()
    {
        finish();
    }
    private void CameraProcess()
    {
        // The current time in milliseconds gives a unique name such as "123.jpg", and it must be
        // stored before the intent starts so onActivityResult can rebuild the same path.
        fileName = System.currentTimeMillis() + ".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to this content URI instead of returning a
        // thumbnail.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheImagePath(fileName));
        // If no app can handle image capture, nothing starts and the tap has no visible effect.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }
    private void CalculatorScreen()
    {
        // The flag is set before the activity starts, so CalculatorActivity opens in plain mode
        // and not in scanned-expression mode.
        RimanHelper.is_simple_calc = true;
        Intent calculator_intent = new Intent(HomeActivity.this,CalculatorActivity.class);
        startActivity(calculator_intent);
    }
}
