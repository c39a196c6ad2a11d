/*
 * Mutable static fields hold settings and screen-to-screen flags for the whole process. Nothing
 * here resets them, so a written value stays until it is overwritten, even across tests.
 */
package mobi.ixvenex.calculator;

/**
 * Values shared by the screens: the ad and service ids that FireBaseInitializeApp fills from
 * the native library, and the flags the screens hand each other.
 */
public class RimanHelper
{
    /**
     * Tests set this to true before each calculator test, because an earlier screen may have
     * changed it.
     */
    public static boolean is_simple_calc = true;
    public static boolean is_ad_closed = false;
    public static String roboto_font_path = "Roboto-Regular.ttf";

    // Admob
    public static String admob_pub_id, admob_app_id, admob_banner_ad_unit;
    public static String ad_mob_interstitial_id, ad_mob_native_ad_id;
    public static String MERCHANT_ID, In_App_Public_Key;
    /**
     * OCRTask appends this unencoded to the request URL, so a null here sends the text "null" as
     * the key.
     */
    public static String fire_base_key;

    // FB
    public static String fb_native_banner_id, fb_native_id, fb_rectangle_id, fb_interstitial_id;

    /** Cloud Vision's annotate address; OCRTask adds "?key=" and fire_base_key. */
    public static String vision_api_url = "https://vision.googleapis.com/v1/images:annotate";
}
