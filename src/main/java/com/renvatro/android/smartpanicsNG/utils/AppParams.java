/*
 * Holds the app's shared constants: REST endpoint paths that callers append to a server base URL,
 * SharedPreferences file names and keys, tracking defaults, remote image URL templates and local
 * image file paths. The local paths are built once, when the class is first loaded, by calling
 * getPath, so the application context from RenvaTroApplication must already exist at that moment.
 * Fields not marked final can be reassigned at run time and are read again by later callers, while
 * the final ones are fixed. None of these strings is validated here; each caller supplies the base
 * URL and any trailing query values.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public class AppParams {

    /**
     * Static but not final, so code elsewhere can replace this value at run time and every later
     * reader sees the new one.
     */
    public static String BUTTON_APP_ID  = "YOUR_BUTTON_APP_ID";
    public static String BUTTON_SECRET_KEY  = "YOUR_BUTTON_SECRET_KEY";
    public static String OAUTH_TOKEN = "YOUR_OAUTH_TOKEN";
    // Base of the Google Maps web APIs (places, geocode, directions); a run may point it elsewhere.
    public static String GOOGLE_MAPS_API_URL = "https://maps.googleapis.com";

    public static String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    /**
     * Works out to 6 × 60 × 60,000 = 21,600,000 milliseconds.
     */
    public static final long TIME_CHECK_LICENSE = 6 * 60 * (60 * 1000); //6 hours

    public static final String REST_ALTA_MASCOTA = "/handler/SearchPost?search=AltaMascotaCuenta";
    public static final String REST_AWCC_MODULES = "/Rest/Security/Modules/11/Security?node=root&id=root";
    public static final String REST_CUENTA = "/rest/search/cuentaByDealerAwcc?cuentaId=";
    public static final String REST_ENCUESTA = "/rest/search/p_encuesta_respondidasSearch";
    public static final String REST_EVENTS = "/handler/SmartPanicsAlarmHandler";
    /**
     * Built from REST_EVENTS at class load, so it ends with "imei=" and the caller appends the
     * device identifier directly after it.
     */
    public static final String REST_EVENTS_WITH_DATA = REST_EVENTS + "?data=true&imei=";
    public static final String REST_GEOCERCAS = "/rest/smarttrackgeofense/";
    public static final String REST_EDITAR_GEOCERCAS = "/rest/smarttrackgeofense/";
    public static final String REST_MAIL = "/Rest/SmartMailProgram/";
    public static final String REST_MODULES = "/Rest/Security/Modules";
    public static final String REST_MOVILES = "/Rest/search/vehicle";
    public static final String REST_SEGUIMIENTO = "/Rest/p_posicionesSP/";
    public static final String REST_TRACKING = "/Rest/p_posicionesSP/";
    /**
     * The path ends with "filter=", so the caller must append an already encoded filter value;
     * results are capped at 1000 rows by the fixed limit parameter.
     */
    public static final String REST_DISPOSITIVOS = "/rest/search/smartpaniccuenta?limit=1000&filter=";
    public static final String REST_DISPOSITIVOS_CON_SEGUIMIENTO = "/rest/search/spcuentaseguimiento?filter=";
    public static final String REST_SEGUIMIENTO_SEARCH = "/Rest/search/p_posicionesSP";

    public static final String REST_BUSCAR_POSICION = "/rest/search/p_posicionesSP";
    public static final String REST_MESSAGES = "/rest/search/message?filter=";
    public static final String REST_MESSAGES_READ = "/rest/message/";
    public static final String REST_MESSAGES_READ_PARAMS = "?Oauth_Token=YOUR_OAUTH_TOKEN";
    /**
     * Uri.encode percent-encodes the JSON filter array once, at class load, so its braces, quotes
     * and colons survive as a single query value.
     */
    public static final String REST_MAIL_SENDER_NAME = "/rest/search/t_parametros?filter=" +
            Uri.encode("[{\"property\":\"par_ccodigo\",\"value\":\"mailsender\"}]");

    public static final String REST_UPLOAD_FILES = "/rest/upload/new?search=renvatroMiscFile&path=sharedimages%5Cpostimages";

    /**
     * A String.format template whose three %s slots are filled in order: the Id, the imei and the
     * oauth token.
     */
    public static final String URL_ENCUESTA = "/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s";

    public static final String EVENT_DECLINE_TERMS = "CLNA";
    public static final String EVENT_SEND_PICTURE = "SPIC";
    public static final String EVENT_LOG_DSS = "PLOG";

    //Parameters
    public static final String PARAMETER_NOTIFICATIONS = "PARAMETER_NOTIFICATIONS";
    public static final String PARAMETER_GOOGLE_API_KEY = "GOOGLE_API_KEY";
    public static final String PARAMETER_HERE_NOTIFICATION_UNREAD = "PARAMETER_HERE_NOTIFICATION_UNREAD";
    public static final String PARAMETER_INBOX_UNREAD = "INBOX_UNREAD";

    public static final String CONFIGURE_GROUP_PREFERENCES_NAME = "CONFIGURE_GROUP";

    //Tracking
    public static String TRACKING_PREFERENCES_NAME = "TRACKING";
    public static final boolean TRACKING_DEFAULT_BATTERY = false;
    public static final int TRACKING_DEFAULT_SPEED = 0;
    public static final boolean TRACKING_DEFAULT_HIDE_MODE = false;
    public static int TRACKING_DEFAULT_DISTANCE = 500;
    public static int TRACKING_DEFAULT_TIME = 5;
    public static final boolean TRACKING_DEFAULT_HEARTBEAT = false;

    //Local Tracking
    public static final String LOCAL_TRACKING_PREFERENCES_NAME = "LOCAL_TRACKING";
    public static final String TRACKING_LAST_DATE = "TRACKING_DATE";
    public static final String TRACKING_LAST_LATITUDE = "TRACKING_LAT";
    public static final String TRACKING_LAST_LONGITUDE = "TRACKING_LNG";
    public static final String HEART_BEAT_NEXT_ATTEMPT = "NEXT_ATTEMPT";
    public static final String HEART_BEAT_PREFERENCES_NAME = "HEART_BEAT";


    //SMS Backup mode
    public static String SMS_BACKUP_PREFERENCES_NAME = "SMS_BACKUP_ENABLE";
    public static boolean SMS_MODE_AUTO = false;
    public static boolean SMS_MODE_MANUAL = true;

    public static final String EVENTS_PREFERENCES_NAME = "EVENTS";
    public static final String EVENTS_PROCESSED = "EVENTS_PROCESSED";

    public static final String POWER_BUTTON_PREFERENCES_NAME = "POWER_BUTTON";

    public static final String AWCC_PREFERENCES_NAME = "AWCC";
    public static final String AWCC_USER_ID = "AWCC_USER_ID";
    public static final String AWCC_USER_TOKEN = "AWCC_USER_TOKEN";

    //Security
    public static final String SECURITY_PREFERENCES_NAME = "SECURITY";
    public static final String SECURITY_PIN_CONFIGURATION = "CONFIGURATION";
    public static final String SECURITY_PIN_ALARM_RESTORATION = "ALARM_RESTORATION";
    public static final String SECURITY_PIN_APP_STARTS = "APP_STARTS";
    public static final String SECURITY_PIN_ALARM_STARTS = "ALARM_STARTS";

    //Pictures
    public static String URL_IMAGE_BACKGROUND_OLD = "/ANDROID/images.png";
    /**
     * Contains a literal {dpi} token that nothing in this class replaces; the caller must
     * substitute a density name before requesting the image.
     */
    public static String URL_IMAGE_BACKGROUND = "/ANDROID/background-{dpi}.png";
    public static String URL_IMAGE_LOGO = "/ANDROID/logo-{dpi}.png";
    public static String URL_IMAGES_EXTRA_BUTTONS = "/ExtraButtons/";
    /**
     * Like the three fields below, this is evaluated once through getPath during class
     * initialisation; if getPath returns null, Java string concatenation produces a path starting
     * with "null".
     */
    public static String PATH_IMAGE_BACKGROUND_OLD = getPath() + "/SmartPanicDownloadedImage.jpg";
    public static String PATH_IMAGE_BACKGROUND = getPath() + "/SmartPanics/SPBackgroundImage.png";
    public static String PATH_IMAGE_LOGO = getPath() + "/SmartPanics/SmartPanicLogoImage.png";
    /**
     * ExtraButtonDownloadAsyncTask writes each downloaded extra button icon into this directory.
     */
    public static String PATH_EXTRA_BUTTONS = getPath() + "/SmartPanics/Extras/";

    public static String FIR_PUSH_TOKEN = "PUSH_TOKEN";


    public static final String PREFFERENCE_INBOX = "PREF_INBOX";

    // General Prefs of the APP
    public static final String PREF_FIRST_CONFIG_PREFERENCES = "CONFIG";
    public static final String PREF_KEY_FIRST_CONFIG_FINISHED = "CONFIG_FINISHED";
    public static final String PREF_KEY_FIRST_CONFIG_IS_SUBACCOUNT = "SUB_ACCOUNT";
    public static final String PREF_KEY_FIRST_CONFIG_CONFIGURE_GEOFENCE = "CONFIGURE_GEOFENCE";
    public static final String PREF_KEY_FIRST_CONFIG_TERMS = "TERMS";
    public static final String PREF_KEY_FIRST_CONFIG_AGREEMENT = "AGREEMENT";
    public static final String PREF_KEY_FIRST_CONFIG_GEOFENCE_HINT = "GEOFENCE_HINT";

    //Rest Call Geocerca Movil
    public static final String REST_CREATE_GEOCERCAS_MOVIL = "/rest/GeoFense";
    public static final String REST_SEARCH_GEOCERCAS_MOVIL = "rest/search/TGGeoFenseByDealer";



    /**
     * Picks a writable base directory. External storage is used when it is mounted or built in:
     * the app's external cache directory first, then the storage root. Otherwise it falls back to
     * the internal cache directory, then the files directory. It returns null only when both
     * candidates of the chosen branch are null.
     */
    public static String getPath() {
        // The OR means that non-removable external storage takes the external branch even if its
        // state is not MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            if (RenvaTroApplication.getAppContext().getExternalCacheDir() != null) {
                String cacheDir = RenvaTroApplication.getAppContext().getExternalCacheDir().getPath();
                Log.d("@-AppParams", "external cache dir: " + cacheDir);
                return cacheDir;
            } else if (Environment.getExternalStorageDirectory() != null) {
                return Environment.getExternalStorageDirectory().getPath();
            }
        } else {
            if (RenvaTroApplication.getAppContext().getCacheDir() != null) {
                String intCacheDir = RenvaTroApplication.getAppContext().getCacheDir().getPath();
                Log.d("@-AppParams", "cache dir: " + intCacheDir);
                return intCacheDir;
            } else if (RenvaTroApplication.getAppContext().getFilesDir() != null) {
                return RenvaTroApplication.getAppContext().getFilesDir().getPath();
            }
        }
        // Callers that concatenate onto this result get a literal "null" prefix rather than an
        // exception.
        return null;
    }

}
