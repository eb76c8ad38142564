package com.renvatro.android.smartpanicsNG.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.renvatro.android.smartpanicsNG.domain.SPImage;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.NakReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SmsQueue;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ExtraButtonDownloadAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTask;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * The application: holds the configuration, server and global data, the app's persisted state
 * (packet ids, PIN settings, language, terms check, SMS backup, the AWCC user), the downloaded
 * background and logo images, the SMS queue and the screens currently in front.
 */
public class RenvaTroApplication extends Application {

    /**
     * A screen that shows a running alarm; it is told when the server stops the alarm.
     */
    public interface AlarmActivityInterface {
        void onForceStopRequested();
    }

    /**
     * A language the app can run in, by its code ("es", "en"…).
     */
    public static class Language {
        private final String code;

        public Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * When true the device id is a fixed test value.
     */
    public static boolean DEBUG_MODE = false;
    /**
     * The server user id of this device, found in the group's follow-up list.
     */
    public static int usuIid;

    private static final String STATE_PREFERENCES_NAME = "APP_STATE";
    private static final String PACKET_ID = "PACKET_ID";
    private static final String TRACKING_SEQUENCE = "TRACKING_SEQUENCE";
    private static final String LASTTIME_TERMS_CHECKED = "LASTTIME_TERMS_CHECKED";
    private static final String TIMER_DELAY_TIME = "TIMER_DELAY_TIME";
    private static final String TIMER_RINGTONE = "TIMER_RINGTONE";
    private static final String TIMER_DELAY_HIDE = "TIMER_DELAY_HIDE";
    private static final String NAK_BROADCAST = "com.renvatro.android.myalomra.NAK_BROADCAST";

    private static RenvaTroApplication instance;
    private static AppConfigData appConfigData;
    private static AppServerData appServerData;
    private static AppGlobalData appGlobalData;
    private static LoginResponse mAppLoginResponse;

    private SmsQueue smsQueue;
    private boolean broadcastRegistered;
    private boolean backgroundServiceRunning;
    private boolean dirtyUI;
    private String pendingInboxMessage;
    private WeakReference<Activity> currentViewContext = new WeakReference<>(null);
    private AlarmActivityInterface currentAlarmActivity;
    private WeakReference<HomeActivity> mainAppActivity = new WeakReference<>(null);
    private Bitmap bgImageBitmap;
    private Bitmap bakgroundImageBitmap;
    private Bitmap logoImageBitmap;
    private BitmapDrawable bgMenuLogoBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        appServerData = new AppServerData(this);
        appGlobalData = new AppGlobalData(this);
        appConfigData = AppConfigData.load();
        mAppLoginResponse = ParametersSharedPreferenceRepository.getLoginResponse();
        smsQueue = new SmsQueue(1);
        loadImageAssets();
    }

    public static RenvaTroApplication getAppContext() {
        return instance;
    }

    public static AppConfigData getAppConfigData() {
        return appConfigData;
    }

    public static AppServerData getAppServerData() {
        return appServerData;
    }

    public static AppGlobalData getAppGlobalData() {
        return appGlobalData;
    }

    /**
     * The last login response with an account, or null.
     */
    public static LoginResponse getmAppLoginResponse() {
        return mAppLoginResponse;
    }

    private SharedPreferences getState() {
        return getSharedPreferences(STATE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers, once, the receivers that must work whatever screen is open: the NAK broadcast
     * (data cleared: start over) and the SMS queue (send what was queued).
     */
    public void registerBroadcast() {
        if (broadcastRegistered) {
            return;
        }
        broadcastRegistered = true;
        ContextCompat.registerReceiver(this, new NakReceiver(), new IntentFilter(NAK_BROADCAST), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                while (smsQueue.getQueueSize() > 0) {
                    smsQueue.sendNextSms(context);
                }
            }
        }, new IntentFilter(SmsQueue.FILTER_ADD_SMS_TO_QUEUE), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // Login

    /**
     * Stores the response as the app configuration and the device's tracking settings; the
     * account's name and phone fill in those not known yet. With restartServices the network clients are rebuilt for the next calls.
     */
    public void setLoginResponse(LoginResponse loginResponse, boolean restartServices) {
        appConfigData.setLoginResponse(loginResponse);
        if (loginResponse.getSmartPanic() != null) {
            mAppLoginResponse = loginResponse;
            ParametersSharedPreferenceRepository.setLoginResponse(loginResponse);
            String token = loginResponse.getSmartPanic().getAwccusertoken();
            getSharedPreferences(AppParams.AWCC_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                    .putString(AppParams.AWCC_USER_TOKEN, token).apply();
            setAwccUserId(loginResponse.getSmartPanic().getAwccuserid());
            TrackingSharedPreferenceRepository.setTrackingEnabled(loginResponse.getSmartPanic().getTrackingEnabled());
            TrackingSharedPreferenceRepository.setTrackingDistance(loginResponse.getSmartPanic().getTrackingDistance());
            TrackingSharedPreferenceRepository.setTrackingTime(loginResponse.getSmartPanic().getTrackingTime());
            if (appServerData.getName() == null || appServerData.getName().isEmpty()) {
                appServerData.setName(loginResponse.getSmartPanic().getNombre());
            }
            if (appServerData.getPhone() == null || appServerData.getPhone().isEmpty()) {
                appServerData.setPhone(loginResponse.getSmartPanic().getTelefono());
            }
        }
        ParametersSharedPreferenceRepository.setModoVecinal(appConfigData.getModoVecinal());
        ParametersSharedPreferenceRepository.setExtraButtons(appConfigData.getBtnExtras());
        GroupConfigSharedPreferenceRepository.setConfigureGroupEnabled(appConfigData.getConfigureGroupEnabled());
        if (restartServices) {
            RetrofitClient.restartRetrofit();
            ServiceGenerator.restartServices();
        }
    }

    /**
     * Logs in again with the stored name and phone and applies the answer (push UPDATE_LOGIN).
     */
    public void doLogin() {
        if (appServerData.getIp() == null) {
            return;
        }
        LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        loginUseCase.setLoginBody(new LoginBody(appServerData.getName(), appServerData.getPhone()));
        loginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                if (loginResponse.getSmartPanic() != null) {
                    setLoginResponse(loginResponse, false);
                    downloadAppImages(null);
                    checkStartGeoLocationReportService();
                    checkSosOnPowerButton();
                }
            }

            @Override
            public void onError(Throwable e) {
                new ReadWriteLog().writeOnLog("Login from push failed: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Moves the app to the server the push names ("scheme://host:port", or "host:port" meaning
     * http) and logs in there (push UPDATE_IP_PORT).
     */
    public void doLogin(String configIP) {
        if (!configIP.contains("://")) {
            configIP = Constants.PROTOCOL_HTTP + "://" + configIP;
        }
        String ip = configIP;
        int colon = configIP.lastIndexOf(':');
        if (colon > configIP.indexOf("://")) {
            ip = configIP.substring(0, colon);
            String port = configIP.substring(colon + 1).replaceAll("[^0-9]", "");
            appServerData.setPort(Integer.parseInt(port));
            LoginSharedPreferenceRepository.setPort(port);
        }
        appServerData.setIp(ip);
        // The network clients take the address stored by the connection screens first.
        LoginSharedPreferenceRepository.setIp(ip);
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
        doLogin();
    }

    /**
     * Forgets the account: configuration, login response, tokens and server data.
     */
    public void clearData() {
        appConfigData.clear();
        mAppLoginResponse = null;
        ParametersSharedPreferenceRepository.setLoginResponse(null);
        getSharedPreferences(AppParams.AWCC_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        appServerData.clear();
        setLasttimeTermsChecked(0);
    }

    /**
     * Forgets both stored server addresses and the user's name and phone.
     */
    public void clearConnectionData() {
        appServerData.clear();
        LoginSharedPreferenceRepository.setIp("");
        LoginSharedPreferenceRepository.setPort("");
    }

    public void clearIpPort() {
        appServerData.setIp(null);
        appServerData.setPort(0);
    }

    public void setIpPort(String domain, String port, String operatorName, String operatorPhone) {
        appServerData.setIp(domain);
        appServerData.setPort(Integer.parseInt(port));
        appServerData.setName(operatorName);
        appServerData.setPhone(operatorPhone);
    }

    public String getAwccUserToken() {
        return getSharedPreferences(AppParams.AWCC_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(AppParams.AWCC_USER_TOKEN, "");
    }

    /**
     * 0 when no AWCC user is linked.
     */
    public int getAwccUserId() {
        return getSharedPreferences(AppParams.AWCC_PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(AppParams.AWCC_USER_ID, 0);
    }

    public void setAwccUserId(int awccUserId) {
        getSharedPreferences(AppParams.AWCC_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putInt(AppParams.AWCC_USER_ID, awccUserId).apply();
    }

    public long getLasttimeTermsChecked() {
        return getState().getLong(LASTTIME_TERMS_CHECKED, 0);
    }

    public void setLasttimeTermsChecked(long time) {
        getState().edit().putLong(LASTTIME_TERMS_CHECKED, time).apply();
    }

    // Language

    public Language getLanguage() {
        return new Language(AppSharedPreferenceRepository.getLanguage());
    }

    public void setLanguage(Language language) {
        setLanguage(language, true);
    }

    /**
     * Applies the language to the app's resources and as the default locale; with save it is
     * also stored as the app language.
     */
    public void setLanguage(Language language, boolean save) {
        if (save) {
            AppSharedPreferenceRepository.setLanguage(language.getCode());
        }
        Locale locale = new Locale(language.getCode());
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // Alarms and PIN

    /**
     * A new id for each packet sent, kept across restarts.
     */
    public synchronized int getPacketid() {
        int packetId = getState().getInt(PACKET_ID, 0) + 1;
        getState().edit().putInt(PACKET_ID, packetId).apply();
        return packetId;
    }

    /**
     * A new sequence number for each tracking position sent, kept across restarts.
     */
    public synchronized long getTrackingSequence() {
        long sequence = getState().getLong(TRACKING_SEQUENCE, 0) + 1;
        getState().edit().putLong(TRACKING_SEQUENCE, sequence).apply();
        return sequence;
    }

    public SmsQueue getSmsQueue() {
        return smsQueue;
    }

    /**
     * 1 sends an event by SMS when the network fails, 0 does not.
     */
    public int isSMSBackupEnabled() {
        return getSharedPreferences(AppParams.SMS_BACKUP_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(AppParams.SMS_BACKUP_PREFERENCES_NAME, 0);
    }

    public void setSMSBackupEnabled(int enabled) {
        getSharedPreferences(AppParams.SMS_BACKUP_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(AppParams.SMS_BACKUP_PREFERENCES_NAME, enabled).apply();
    }

    /**
     * Event name written to the log for a picture sent during a timed SOS.
     */
    public String getSosDelayedSendImageCode() {
        return AppParams.EVENT_SEND_PICTURE;
    }

    /**
     * Whether the last alarm request from a widget or button was already taken by a screen.
     */
    public boolean getEventProcessed() {
        return getSharedPreferences(AppParams.EVENTS_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(AppParams.EVENTS_PROCESSED, false);
    }

    public void setEventProcessed(boolean processed) {
        getSharedPreferences(AppParams.EVENTS_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean(AppParams.EVENTS_PROCESSED, processed).apply();
    }

    private SharedPreferences getSecurity() {
        return getSharedPreferences(AppParams.SECURITY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Where the PIN is asked, each 1 (yes) or 0: to open the settings, to cancel an alarm, when
     * the app starts and when an alarm starts.
     */
    public void setPinConfiguration(int configuration, int alarmRestoration, int appStarts, int alarmStarts) {
        getSecurity().edit().putInt(AppParams.SECURITY_PIN_CONFIGURATION, configuration)
                .putInt(AppParams.SECURITY_PIN_ALARM_RESTORATION, alarmRestoration)
                .putInt(AppParams.SECURITY_PIN_APP_STARTS, appStarts)
                .putInt(AppParams.SECURITY_PIN_ALARM_STARTS, alarmStarts).apply();
    }

    public int getPinConfiguration() {
        return getSecurity().getInt(AppParams.SECURITY_PIN_CONFIGURATION, 0);
    }

    public int getPinAlarmRestoration() {
        return getSecurity().getInt(AppParams.SECURITY_PIN_ALARM_RESTORATION, 0);
    }

    public int getPinApplicationStarts() {
        return getSecurity().getInt(AppParams.SECURITY_PIN_APP_STARTS, 0);
    }

    public int getPinAlarmStarts() {
        return getSecurity().getInt(AppParams.SECURITY_PIN_ALARM_STARTS, 0);
    }

    public void setAlarmConfiguration(String pin, int sosTime, int sosHide, int sound, int repeatSound, int sosOnPowerButton) {
        appGlobalData.setAlarmConfiguration(pin, sosTime, sosHide, sound, repeatSound, sosOnPowerButton);
    }

    public void setTimerAlarmConfiguration(TimerAlarmConfiguration configuration) {
        getState().edit().putInt(TIMER_DELAY_TIME, configuration.getDelayTime())
                .putString(TIMER_RINGTONE, configuration.getRingtone())
                .putInt(TIMER_DELAY_HIDE, configuration.getDelayHide()).apply();
    }

    /**
     * A new send queue for alarm events.
     */
    public long createAlarmQueue() {
        return SendPacketService.getInstance().createQueue(new JsonPostPacketSender(AppParams.REST_EVENTS + Util.getTimeStampParam(true)));
    }

    /**
     * Starts the alarm service as below, on a new alarm event queue with the next packet id.
     * Returns the queue's id.
     */
    public long startAlarmBackgroundService(String alarm, String code, String cancelCode) {
        long queueId = createAlarmQueue();
        startAlarmBackgroundService(alarm, code, cancelCode, queueId, getPacketid());
        return queueId;
    }

    /**
     * Starts the alarm service for the alarm name with its raise and cancel codes, sending on the
     * given packet queue.
     */
    public void startAlarmBackgroundService(String alarm, String code, String cancelCode, long queueId, int packetId) {
        Intent intent = new Intent(this, AlarmBackgroundService.class);
        intent.putExtra(AlarmBackgroundService.ALARM, alarm);
        intent.putExtra(AlarmBackgroundService.CODE, code);
        intent.putExtra(AlarmBackgroundService.CANCEL_CODE, cancelCode);
        intent.putExtra(AlarmBackgroundService.QUEUE_ID, queueId);
        intent.putExtra(AlarmBackgroundService.PACKET_ID, packetId);
        ContextCompat.startForegroundService(this, intent);
    }

    public void stopAlarmBackgroundService() {
        stopService(new Intent(this, AlarmBackgroundService.class));
    }

    public AlarmActivityInterface getCurrentAlarmActivity() {
        return currentAlarmActivity;
    }

    public void setCurrentAlarmActivity(AlarmActivityInterface alarmActivity) {
        currentAlarmActivity = alarmActivity;
    }

    // Background services

    public void setBackgroundServiceRunning(boolean running) {
        backgroundServiceRunning = running;
    }

    /**
     * Starts tracking when it is enabled (2) and stops it otherwise.
     */
    public void checkStartGeoLocationReportService() {
        if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2) {
            startTrackingService("com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE");
        } else if (backgroundServiceRunning) {
            sendBroadcast(new Intent("com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE").setPackage(getPackageName()));
        }
    }

    /**
     * Listens to the power button when power-button SOS is on and the panic button is shown;
     * stops listening otherwise.
     */
    public void checkSosOnPowerButton() {
        if (appGlobalData.getSosOnPowerButton() != 0 && appConfigData.getBtnHomePanicoVisible() == 1) {
            startTrackingService("com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE");
        } else if (backgroundServiceRunning) {
            sendBroadcast(new Intent("com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE").setPackage(getPackageName()));
        }
    }

    private void startTrackingService(String action) {
        if (backgroundServiceRunning) {
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        } else {
            ContextCompat.startForegroundService(this, new Intent(this, TrackingNewService.class).setAction(action));
        }
    }

    /**
     * The geofences the app watches: the dealer coverage polygon once loaded.
     */
    public List<?> getGeocercas() {
        return appGlobalData.getGeocercaDealer().getGeocercaCoords();
    }

    // Screens

    public Activity getCurrentViewContext() {
        return currentViewContext.get();
    }

    public void setCurrentViewContext(Activity activity) {
        currentViewContext = new WeakReference<>(activity);
    }

    public void setMainAppActivity(HomeActivity activity) {
        mainAppActivity = new WeakReference<>(activity);
    }

    public String getPendingInboxMessage() {
        return pendingInboxMessage;
    }

    public void setPendingInboxMessage(String messageId) {
        pendingInboxMessage = messageId;
    }

    /**
     * True unless every home alarm button is hidden.
     */
    public boolean isHomeButtonsEnabled() {
        return !appConfigData.areHomeAlarmBtnsAllDisabled();
    }

    public boolean getHereNotificationUnread() {
        return getState().getBoolean(AppParams.PARAMETER_HERE_NOTIFICATION_UNREAD, false);
    }

    public void setHereNotificationUnread(boolean unread) {
        getState().edit().putBoolean(AppParams.PARAMETER_HERE_NOTIFICATION_UNREAD, unread).apply();
    }

    public float getDisplayDensity() {
        return getResources().getDisplayMetrics().density;
    }

    public void vibrate() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
    }

    // Downloaded images

    /**
     * Downloads the background, old background and logo for this screen density from the server,
     * and the extra buttons' icons.
     */
    public void downloadAppImages(ImageDownloadAsyncTaskListener listener) {
        String base = NetworkUtilities.getBaseUrl();
        new ImageDownloadAsyncTask(listener).execute(
                new SPImage(ToolBox.setDPI(base + AppParams.URL_IMAGE_BACKGROUND), AppParams.PATH_IMAGE_BACKGROUND, 1),
                new SPImage(base + AppParams.URL_IMAGE_BACKGROUND_OLD, AppParams.PATH_IMAGE_BACKGROUND_OLD, 0),
                new SPImage(ToolBox.setDPI(base + AppParams.URL_IMAGE_LOGO), AppParams.PATH_IMAGE_LOGO, 1));
        if (appConfigData.getAlerts() != null && !appConfigData.getAlerts().isEmpty()) {
            new ExtraButtonDownloadAsyncTask().execute();
        }
    }

    /**
     * Reads the downloaded images from their files; a missing file leaves its image null.
     */
    public void loadImageAssets() {
        bgImageBitmap = BitmapFactory.decodeFile(AppParams.PATH_IMAGE_BACKGROUND);
        bakgroundImageBitmap = BitmapFactory.decodeFile(AppParams.PATH_IMAGE_BACKGROUND_OLD);
        logoImageBitmap = BitmapFactory.decodeFile(AppParams.PATH_IMAGE_LOGO);
        Bitmap menuBackground = bgImageBitmap != null ? bgImageBitmap : bakgroundImageBitmap;
        bgMenuLogoBitmap = menuBackground != null ? new BitmapDrawable(getResources(), menuBackground) : null;
    }

    public Bitmap getBGImageBitmap() {
        return bgImageBitmap;
    }

    public Bitmap getBakgroundImageBitmap() {
        return bakgroundImageBitmap;
    }

    public Bitmap getLogoImageBitmap() {
        return logoImageBitmap;
    }

    public BitmapDrawable getBgMenuLogoBitmap() {
        return bgMenuLogoBitmap;
    }

    /**
     * The server no longer has the image: the local copy goes too.
     */
    public void clearBgImageBitmap() {
        bgImageBitmap = null;
        new File(AppParams.PATH_IMAGE_BACKGROUND).delete();
    }

    public void clearBakgroundImageBitmap() {
        bakgroundImageBitmap = null;
        new File(AppParams.PATH_IMAGE_BACKGROUND_OLD).delete();
    }

    public void clearLogoImageBitmap() {
        logoImageBitmap = null;
        new File(AppParams.PATH_IMAGE_LOGO).delete();
    }

    /**
     * Set when new images were loaded; screens apply them when they come to the front.
     */
    public void setDirtyUI(boolean dirty) {
        dirtyUI = dirty;
    }

    public boolean isDirtyUI() {
        return dirtyUI;
    }
}
