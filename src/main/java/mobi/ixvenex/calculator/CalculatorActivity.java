/*
 * Runs a calculator screen: keypad buttons insert characters at the cursor of a non-focusable
 * input field, and the equals button checks the text and evaluates it with mXparser's Expression,
 * showing the double result. A camera button, shown only when RimanHelper.is_simple_calc is true,
 * captures a photo into the external cache through a FileProvider URI and hands it to uCrop. The
 * cropped file then goes to OCRTask, whose listener rewrites multiplication and division signs,
 * fills the input and triggers the same equals path. The static fileName links a capture to its
 * result, and onResume decides whether the ad banner is loaded or hidden.
 */
package mobi.ixvenex.calculator;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import mobi.ixvenex.calculator.ocrtask.IOCRTaskListener;
import mobi.ixvenex.calculator.ocrtask.OCRTask;
import mobi.ixvenex.calculator.util.MiscUtils;

import org.mariuszgromada.math.mxparser.Expression;

/**
 * Acts as the single click listener for every keypad button and the camera button, dispatching on
 * view id in onClick.
 */
public class CalculatorActivity extends Activity implements View.OnClickListener
{
    String TAG = "CalculatorActivity ::";

    Button bt_left, bt_right, bt_divide, bt_backspace, bt_c, bt_7, bt_8, bt_9, bt_multi, bt_4, bt_5, bt_6, bt_minus;
    Button bt_1, bt_2, bt_3, bt_plus, bt_dot, bt_0, bt_equal;
    ImageView bt_camera;
    EditText txt_input;
    TextView txt_answer;
    Animation push_animation;
    Typeface mTypeface;
    /**
     * Assigned in onResume to the instance most recently resumed; AdMobConsent passes it to
     * RimanClass.DoConsentProcess.
     */
    public static Activity activity;
    /**
     * Set by CameraProcess and read in onActivityResult to rebuild the capture URI; onCreate
     * restores it from the saved state.
     */
    public static String fileName;

    // AdMob
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;

    // uCrop
    public static final int REQUEST_IMAGE_CAPTURE = 0;
    // Crop ratio: ex. 16:9
    private boolean lockAspectRatio = true;
    /**
     * While this stays false, cropImage sets no maximum result size, so bitmapMaxWidth and
     * bitmapMaxHeight have no effect.
     */
    private boolean setBitmapMaxWidthHeight = false;
    private int ASPECT_RATIO_X = 16; // Change your ratio here
    private int ASPECT_RATIO_Y = 9; // Change your ratio here
    private int bitmapMaxWidth = 1000;
    private int bitmapMaxHeight = 1000;
    /**
     * Quality value passed to uCrop for the cropped output image.
     */
    private int IMAGE_COMPRESSION = 80;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Exceptions raised during setup are caught here and not rethrown, so every step after a
        // failing one is skipped.
        try
        {
            super.onCreate(savedInstanceState);  // Always call the superclass first
            // Keeps the current static value as the default when the saved state has no "fileName"
            // key.
            if (savedInstanceState != null) fileName = savedInstanceState.getString("fileName", fileName);
            setContentView(R.layout.activity_calculator);
            // Installs a VM policy built with no detections enabled, replacing the policy that was
            // active before.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            push_animation = AnimationUtils.loadAnimation(this, R.anim.button_push);
            // The bold font is loaded once from assets and applied to the input, the answer and
            // every keypad button below.
            mTypeface = Typeface.createFromAsset(getAssets(), "arialbd_0.ttf");

            // bt_camera
            bt_camera = findViewById(R.id.bt_camera);

            txt_input = findViewById(R.id.txt_input);
            txt_answer = findViewById(R.id.txt_answer);
            bt_c = findViewById(R.id.bt_c);
            bt_left = findViewById(R.id.bt_left);
            bt_right = findViewById(R.id.bt_right);
            bt_divide = findViewById(R.id.bt_divide);
            bt_7 = findViewById(R.id.bt_7);
            bt_8 = findViewById(R.id.bt_8);
            bt_9 = findViewById(R.id.bt_9);
            bt_multi = findViewById(R.id.bt_multi);
            bt_4 = findViewById(R.id.bt_4);
            bt_5 = findViewById(R.id.bt_5);
            bt_6 = findViewById(R.id.bt_6);
            bt_minus = findViewById(R.id.bt_minus);
            bt_1 = findViewById(R.id.bt_1);
            bt_2 = findViewById(R.id.bt_2);
            bt_3 = findViewById(R.id.bt_3);
            bt_plus = findViewById(R.id.bt_plus);
            bt_0 = findViewById(R.id.bt_0);
            bt_dot = findViewById(R.id.bt_dot);
            bt_backspace = findViewById(R.id.bt_backspace);
            bt_equal = findViewById(R.id.bt_equal);

            txt_input.setTypeface(mTypeface);
            txt_answer.setTypeface(mTypeface);
            MiscUtils.hideKeyboardForTextInput(txt_input);

            bt_camera.setOnClickListener(this);
            bt_c.setOnClickListener(this);
            bt_left.setOnClickListener(this);
            bt_right.setOnClickListener(this);
            bt_divide.setOnClickListener(this);
            bt_7.setOnClickListener(this);
            bt_8.setOnClickListener(this);
            bt_9.setOnClickListener(this);
            bt_multi.setOnClickListener(this);
            bt_4.setOnClickListener(this);
            bt_5.setOnClickListener(this);
            bt_6.setOnClickListener(this);
            bt_minus.setOnClickListener(this);
            bt_1.setOnClickListener(this);
            bt_2.setOnClickListener(this);
            bt_3.setOnClickListener(this);
            bt_plus.setOnClickListener(this);
            bt_0.setOnClickListener(this);
            bt_dot.setOnClickListener(this);
            bt_backspace.setOnClickListener(this);
            bt_equal.setOnClickListener(this);

            bt_c.setTypeface(mTypeface);
            bt_left.setTypeface(mTypeface);
            bt_right.setTypeface(mTypeface);
            bt_divide.setTypeface(mTypeface);
            bt_7.setTypeface(mTypeface);
            bt_8.setTypeface(mTypeface);
            bt_9.setTypeface(mTypeface);
            bt_multi.setTypeface(mTypeface);
            bt_4.setTypeface(mTypeface);
            bt_5.setTypeface(mTypeface);
            bt_6.setTypeface(mTypeface);
            bt_minus.setTypeface(mTypeface);
            bt_1.setTypeface(mTypeface);
            bt_2.setTypeface(mTypeface);
            bt_3.setTypeface(mTypeface);
            bt_plus.setTypeface(mTypeface);
            bt_0.setTypeface(mTypeface);
            bt_dot.setTypeface(mTypeface);
            bt_backspace.setTypeface(mTypeface);
            bt_equal.setTypeface(mTypeface);

            // INVISIBLE rather than GONE keeps the button's space in the layout, so the keypad
            // does not shift.
            if (RimanHelper.is_simple_calc)
                bt_camera.setVisibility(View.VISIBLE);
            else
                bt_camera.setVisibility(View.INVISIBLE);

            // When set, the equation in HomeActivity.str_equation is loaded with the cursor at the
            // end and evaluated at once through the equals case of onClick.
            if (HomeActivity.IsCamera)
            {
                txt_input.setText(HomeActivity.str_equation);
                txt_input.setSelection(txt_input.getText().length());
                // Calculate
                onClick(findViewById(R.id.bt_equal));
            }

            // Done after the text is set so the field cannot be typed into directly; its text then
            // changes only through the click handlers, which still read the cursor position.
            txt_input.setFocusable(false);
        }
        catch (Exception ex)
        {
            ex.toString();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Runs for any view passed in, including the equals button when onCreate or the OCR
        // listener call onClick directly.
        v.startAnimation(push_animation);
        // Cursor position read before the edit; each insert case puts its one character here and
        // the code after the switch moves the cursor to i + 1.
        int i = txt_input.getSelectionStart();

        switch (v.getId())
        {
            case R.id.bt_0:
                // Editable.insert changes the field's text in place and setText then sets that
                // same content again; for example "12+3" with the cursor at 2 becomes "129+3"
                // after pressing 9.
                txt_input.setText(txt_input.getText().insert(i, "0"));
                break;

            case R.id.bt_1:
                txt_input.setText(txt_input.getText().insert(i, "1"));
                break;

            case R.id.bt_2:
                txt_input.setText(txt_input.getText().insert(i, "2"));
                break;

            case R.id.bt_3:
                txt_input.setText(txt_input.getText().insert(i, "3"));
                break;

            case R.id.bt_4:
                txt_input.setText(txt_input.getText().insert(i, "4"));
                break;

            case R.id.bt_5:
                txt_input.setText(txt_input.getText().insert(i, "5"));
                break;

            case R.id.bt_6:
                txt_input.setText(txt_input.getText().insert(i, "6"));
                break;

            case R.id.bt_7:
                txt_input.setText(txt_input.getText().insert(i, "7"));
                break;

            case R.id.bt_8:
                txt_input.setText(txt_input.getText().insert(i, "8"));
                break;

            case R.id.bt_9:
                txt_input.setText(txt_input.getText().insert(i, "9"));
                break;

            case R.id.bt_backspace:
                // Removes the character just before the cursor; for "12+3" with the cursor at 4
                // the range 3..4 is replaced, leaving "12+".
                if (txt_input.getText().length() > 0)
                {
                    StringBuilder builder = new StringBuilder(txt_input.getText());

                    try
                    {
                        builder.replace(txt_input.getSelectionStart() - 1, txt_input.getSelectionStart(), "");
                        txt_input.setText(builder.toString());

                    } catch (IndexOutOfBoundsException e)
                    {
                        // With the cursor at 0 the start index is -1 and StringBuilder.replace
                        // throws, so the last character of the whole text is removed instead.
                        txt_input.setText(txt_input.getText().subSequence(0, txt_input.getText().length() - 1));
                    }
                }
                break;

            case R.id.bt_c:
                txt_input.setText("");
                txt_answer.setText("");
                break;

            case R.id.bt_camera:
                CameraProcess();
                break;

            case R.id.bt_divide:
                txt_input.setText(txt_input.getText().insert(i, "/"));
                break;

            case R.id.bt_dot:
                txt_input.setText(txt_input.getText().insert(i, "."));
                break;

            case R.id.bt_equal:
                String input_equation = txt_input.getText().toString();
                // Text of two characters or fewer is rejected before evaluation: "12" shows the
                // toast while "1+2" is evaluated.
                if (input_equation == null || input_equation.length() <= 2)
                {
                    Toast.makeText(getApplicationContext(), "Please input valid equation...", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A trailing operator or decimal point is also rejected, so "3*4+" stops here.
                // Other malformed text, such as unbalanced brackets, reaches mXparser, whose
                // calculate returns NaN, displayed as "NaN".
                String last_char = input_equation.substring(input_equation.length() - 1);
                if ((last_char.equalsIgnoreCase("-")) || (last_char.equalsIgnoreCase("+")) ||
                        (last_char.equalsIgnoreCase("/")) || (last_char.equalsIgnoreCase("*")) ||
                        (last_char.equalsIgnoreCase(".")))
                {
                    Toast.makeText(getApplicationContext(), "Please input valid equation...", Toast.LENGTH_SHORT).show();
                    break;
                }

                input_equation = txt_input.getText().toString();
                Expression e = new Expression(input_equation);
                double result = e.calculate();
                // String concatenation formats the double, so "1+2" is shown as "3.0".
                String str_answer = "" + result;
                txt_answer.setText(str_answer);
                break;

            case R.id.bt_left:
                txt_input.setText(txt_input.getText().insert(i, "("));
                break;

            case R.id.bt_minus:
                txt_input.setText(txt_input.getText().insert(i, "-"));
                break;

            case R.id.bt_multi:
                txt_input.setText(txt_input.getText().insert(i, "*"));
                break;

            case R.id.bt_plus:
                txt_input.setText(txt_input.getText().insert(i, "+"));
                break;

            case R.id.bt_right:
                txt_input.setText(txt_input.getText().insert(i, ")"));
                break;

            default:
                break;
        }

        // set the cursor at index position
        try
        {
            // Moves the cursor past the inserted character. When i + 1 is beyond the text, as
            // after a backspace at the end, after C, or after equals with the cursor at the end,
            // setSelection throws and the cursor goes to the end instead.
            txt_input.setSelection(i + 1);
        }
        catch (IndexOutOfBoundsException e)
        {
            txt_input.setSelection(txt_input.getText().length());
        }
    }

    /**
     * Starts the system camera with an output URI inside the app's external cache; if no app can
     * handle the capture intent, nothing happens.
     */
    private void CameraProcess()
    {
        // Millisecond timestamp names each capture. It is kept in a static, and in the saved
        // instance state in case the process dies, so the same URI can be rebuilt when the
        // capture result arrives.
        fileName = System.currentTimeMillis() + ".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheImagePath(fileName));
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * The flow runs capture result, then cropImage, then crop result, then handleUCropResult. Any
     * other request code or a non-OK result records RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // uCrop reports a failed crop through its result code.
        switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode)
        {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK)
                {
                    // Rebuilds the capture URI from the stored fileName; the data intent is not
                    // read for the capture result.
                    cropImage(getCacheImagePath(fileName));
                }
                else
                {
                    setResultCancelled();
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK)
                {
                    handleUCropResult(data);
                }
                else
                {
                    setResultCancelled();
                }
                break;
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(data);
                Log.e("TAG", "Crop error: " + cropError);
                setResultCancelled();
                break;
            default:
                setResultCancelled();
        }
    }

    private void cropImage(Uri sourceUri)
    {
        // The display name of the capture file is reused, so the cropped copy has the same name
        // but is written to the internal cache directory, while the capture stays in the external
        // cache.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), queryName(getContentResolver(), sourceUri)));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(IMAGE_COMPRESSION);
        // applying UI theme
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // With the field defaults the crop frame is locked to 16:9 and no maximum result size is
        // applied.
        if (lockAspectRatio) options.withAspectRatio(ASPECT_RATIO_X, ASPECT_RATIO_Y);
        if (setBitmapMaxWidthHeight) options.withMaxResultSize(bitmapMaxWidth, bitmapMaxHeight);
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(this);
    }

    /**
     * Null data cancels. Otherwise the cropped image is sent to OCR and a result is
     * set without finishing, so the calculator stays open to show the OCR output.
     */
    private void handleUCropResult(Intent data)
    {
        if (data == null)
        {
            setResultCancelled();
            return;
        }
        // The cropped file's URI is read from the result, and its file path is handed to OCR
        // before the OK result is recorded.
        final Uri resultUri = UCrop.getOutput(data);
        scanImage(resultUri.getPath());
        setResultOk(resultUri);
    }

    private void setResultOk(Uri imagePath)
    {
        Intent intent = new Intent();
        // The URI is stored as a Parcelable extra under "path", and the activity is not finished
        // here.
        intent.putExtra("path", imagePath);
        setResult(Activity.RESULT_OK, intent);
    }

    private void setResultCancelled()
    {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    private Uri getCacheImagePath(String fileName)
    {
        // Creates the camera subfolder of the external cache on first use; FileProvider then maps
        // the file to a content URI under the authority packageName + ".provider", which must
        // match a provider path configured for the app, or the call throws.
        File path = new File(getExternalCacheDir(), "camera");
        if (!path.exists()) path.mkdirs();
        File image = new File(path, fileName);
        return FileProvider.getUriForFile(this, getPackageName() + ".provider", image);
    }

    private static String queryName(ContentResolver resolver, Uri uri)
    {
        // Takes DISPLAY_NAME from the first row of the result and closes the cursor before
        // returning the name.
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }

    /**
     * OCR callback bound to this activity: it dismisses the loading dialog it was built with,
     * rewrites the recognized text and evaluates it the same way as a press of equals.
     */
    class mIOCRTaskListener implements IOCRTaskListener
    {
        final ProgressDialog dialog;

        mIOCRTaskListener(final ProgressDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onResult(String result)
        {
            System.out.println("show result: " + result);
            // Any exception, for example from a null result, is caught and not reported; the
            // dialog is dismissed first, so it still closes if a later step fails.
            try
            {
                dialog.dismiss();
                // Maps the letters X and x to the * operator and ÷ to /, so "6x7" becomes "6*7"
                // and evaluates to 42.0.
                result = result.replaceAll("X", "*");
                result = result.replaceAll("x", "*");
                result = result.replaceAll("÷", "/");
                txt_input.setText(result);
                txt_input.setSelection(txt_input.getText().length());
                // Evaluation goes through onClick, so the length and trailing-character checks and
                // the cursor handling apply to OCR text too.
                onClick(findViewById(R.id.bt_equal));
            }
            catch (Exception ex)
            {
                ex.toString();
            }
        }
    }

    public void scanImage(String imagePath)
    {
        // The loading dialog is shown first and handed to the listener, which dismisses it in
        // onResult.
        OCRTask task = new OCRTask(new mIOCRTaskListener(MiscUtils.showLoadingIndicator(this, "Scanning image...")), imagePath, this);
        task.execute();
    }

    @Override
    public void onResume()
    {
        try
        {
            super.onResume();  // Always call the superclass method first
            // Refreshed each time the screen comes back to the foreground, before the ad decision
            // passes it on.
            activity = this;

            AdMobConsent(); // Admob
        }
        catch (Exception ex)
        {
            ex.toString();
        }
    }

    /**
     * With ads removed, the ad layout is hidden. Otherwise an offline device hides it, an EEA user
     * without stored consent goes to the consent process, and every other online user goes through
     * AdsProcess.
     */
    private void AdMobConsent()
    {
        boolean remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        // Ads are always switched off
        remove_ads = true;

        if (remove_ads)
        {
            HideViews();
        }
        else
        {
            if (RimanClass.isOnline(this))
            {
                boolean EEA_USER = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (EEA_USER)
                {
                    boolean ADS_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (ADS_CONSENT_SET)
                    {
                        AdsProcess();
                    }
                    else
                    {
                        RimanClass.DoConsentProcess(this, activity);
                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
    }

    private void AdsProcess()
    {
        // The flag is written at app start from verifyInstallerId, so a banner loads only for
        // installs from the listed installers; others get the layout hidden.
        boolean play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        if (play_store_user)
        {
            LoadAd(); // load ads
        }
        else
        {
            HideViews();
        }
    }

    private void HideViews()
    {
        // The container is looked up on every call because rel_ad_layout is not assigned in
        // onCreate.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd()
    {
        try
        {
            Bundle extras = new Bundle();
            // The "npa" extra is attached to the request only when SHOW_NON_PERSONALIZE_ADS is
            // true; otherwise a plain request is built.
            extras.putString("npa", "1");
            boolean personal_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (personal_ads)
            {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
            }

            // A new full-width SMART_BANNER view is created and appended to the container on each
            // call.
            AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(RimanHelper.admob_banner_ad_unit);
            mAdView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams adParams = new
                    RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.addView(mAdView, adParams);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        BackScreen(); // back screen
    }

    private void BackScreen()
    {
        finish();
    }
}
