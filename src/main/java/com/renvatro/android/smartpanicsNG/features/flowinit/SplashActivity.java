/*
 * Startup screen that starts any configured Bluetooth panic-button service, stores device, app and
 * push-token data in the shared application state, asks for runtime permissions and then decides
 * which screen comes next. Control runs onCreate → startTimerPermissions → checkUserPermissions,
 * then either straight to startTimer(2000) or through the permission dialog to
 * onRequestPermissionsResult → startTimer(250). Both paths reach initialize → language screen or
 * continueConfigProcess → processSignature or processSmartPanics. Those end in a launch method, or
 * go through configLogin's asynchronous request first. Every launch method finishes this activity,
 * so exactly one next screen is started per run. onActivityResult gives a second entry point for
 * the import request.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginConfigUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionChooseQRLandingActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends MyBaseActivity {

    /**
     * Boolean extra key, read in processLaunchHomeAndLogin and passed through unchanged to
     * HomeActivity; false when absent.
     */
    public static final String EXTRA_FROM_BUTTON = "EXTRA_FROM_BUTTON";
    /**
     * Request code for the single permission batch; onRequestPermissionsResult reacts only to this
     * code.
     */
    protected static final int PERMISSION_REQUEST = 1;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request code checked in onActivityResult; results for any other code are only logged by that
     * method.
     */
    private static final int IMPORT_REQUEST = 1000;
    /**
     * Extra keys read from the result Intent in onActivityResult when the import request returns.
     */
    private static final String ALARM_SOS_TIME = "ALARM_SOS_TIME",
            ALARM_SOS_HIDE = "ALARM_SOS_HIDE", ALARM_SOS_SOUND = "ALARM_SOS_SOUND",
            ALARM_SOS_DELAY_TIME = "ALARM_SOS_DELAY_TIME", ALARM_SOS_DELAY_HIDE = "ALARM_SOS_DELAY_HIDE",
            ALARM_SOS_RINGTONE = "ALARM_SOS_RINGTONE",
            PIN = "PIN", IP = "IP", PORT = "PORT", NAME = "NAME", PHONE = "PHONE",
            LANGUAGE_CODE = "LANGUAGE_CODE", LANGUAGE_NAME = "LANGUAGE_NAME";

    /**
     * Of these, alarm is filled by getExtras and forwarded as "alarm_to_send";
     * continueConfigProcess declares locals named ip, port, name and phone that shadow these
     * fields.
     */
    private String code, cancelCode, alarm, alarmName, ip, port, name, phone;
    /**
     * Taken from the "no_countdown" extra; it decides, together with the app context's
     * event-processed flag, whether the PIN screen can be skipped.
     */
    private boolean noCountDown = false;
    /**
     * Set to true in onCreate before any delayed step runs; continueConfigProcess and
     * configLogin's onError pick their route from it.
     */
    private boolean signature = false;

    /**
     * Created in the constructor so it exists before onCreate; configLogin adds its observer here.
     */
    private CompositeDisposable mCompositeDisposable;

    public SplashActivity() {
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Log.d(TAG, "onCreate");
        new ReadWriteLog().writeOnLog("Application startup");

        // Called for its side effect only; the returned instance is not kept.
        LoginSharedPreferenceManager.getInstance(this);

        // A configured button starts a service chosen by getFuncBtnBluetooth: 1 starts
        // FlicButtonService, 2 starts ValrtService, any other value starts nothing. From Android O
        // onward startForegroundService is used, as the platform requires for services started
        // this way.
        if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
            if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getApplicationContext(), FlicButtonService.class));
                } else {
                    startService(new Intent(getApplicationContext(), FlicButtonService.class));
                }
            } else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getApplicationContext(), ValrtService.class));
                } else {
                    startService(new Intent(getApplicationContext(), ValrtService.class));
                }
            }
        }

        RenvaTroApplication.getAppContext().registerBroadcast();
        CustomLocationManager.setup();

        // Must run before navigation, because processLaunchHomeAndLogin later forwards alarm and
        // noCountDown.
        getExtras();
        // The token arrives asynchronously and is only stored in global data. Navigation does not
        // wait for it, and the listener is scoped to this activity.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.i("newToken", newToken);
                RenvaTroApplication.getAppGlobalData().setPushToken(newToken);
            }
        });

        signature = true;
        RenvaTroApplication.getAppGlobalData().setSignature(signature);

        RenvaTroApplication.getAppGlobalData().setAppVersion(212);

        // Navigation is not started here; the permission check is posted with a short delay and
        // everything after it follows from that callback chain.
        startTimerPermissions();
    }
    
    /**
     * Missing extras keep the field defaults (alarm null, noCountDown false); alarm is overwritten
     * only by a non-null string.
     */
    private void getExtras() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if (mExtras.getString("alarm_to_send") != null) {
                alarm = mExtras.getString("alarm_to_send");
            }
            if (mExtras.containsKey("no_countdown")) {
                noCountDown = mExtras.getBoolean("no_countdown");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts initialize on a Handler tied to the calling thread's Looper, which is the main thread
     * for the callers here. Callers pass 2000 ms when no permission dialog was needed and 250 ms
     * after the dialog returns.
     */
    public void startTimer(long timer) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        }, timer); 
    }

    /**
     * Delays the permission check by 250 ms after onCreate, using the same Handler mechanism as
     * startTimer.
     */
    public void startTimerPermissions() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUserPermissions();
            }
        }, 250);
    }

    /**
     * Fills global data with the version name, display rectangle, screen density and IMEI, then
     * branches on the language setting. A NameNotFoundException for the app's own package only
     * leaves the version name unset and does not stop the flow.
     */
    void initialize(){

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            RenvaTroApplication.getAppGlobalData().setAppVersionName(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Display d = SplashActivity.this.getWindowManager().getDefaultDisplay();
        // getRectSize writes into the Rect returned by getDisplaySize, so the shared object is
        // filled in place rather than replaced.
        d.getRectSize(RenvaTroApplication.getAppGlobalData().getDisplaySize());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RenvaTroApplication.getAppGlobalData().setDpiDensity(metrics.densityDpi);

        RenvaTroApplication.getAppGlobalData().setImei(ToolBox.getDeviceImei(this));

        // Defaults to the empty string, so the equals check below still works when the launch has
        // no "from" extra.
        String from = "";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }

        // The language screen is shown only when no language is stored and this launch is not
        // already returning from that screen. On a first launch IdiomaActivity opens; when it
        // relaunches this activity with the FROM_IDIOMA_ACTIVITY marker, the flow continues even
        // if the flag is still unset.
        if(!FirstConfigSharedPreferenceRepository.isLanguageAppSetted() && !from.equals("com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY")) {
            launchIdiomaActivity();
        } else {
            continueConfigProcess();
        }
    }

    /**
     * With a deep-link URI, its "code" query parameter is parsed by Util.parseQRData and the parts
     * are read by key. Without one, every part is the empty string, which later routing treats as
     * "no link data".
     */
    private void continueConfigProcess() {
        Uri data = getIntent().getData();
        HashMap<String, String> resultMap;
        String protocol, ip, port, name, phone;

        if (data != null) {
            String code = data.getQueryParameter("code");

            resultMap = Util.parseQRData(code);
            protocol = resultMap.get("protocol");
            ip = resultMap.get("ip");
            port = resultMap.get("port");
            name = resultMap.get("name");
            phone = resultMap.get("phone");
        } else {
            protocol = "";
            ip = "";
            port = "";
            name = "";
            phone = "";
        }

        // signature was set true in onCreate, so this branch uses it to choose between the
        // fixed-server flow and the QR-configured flow.
        if (signature) {
            processSignature(name, phone);
        } else {
            processSmartPanics(protocol, ip, port, name, phone);
        }
    }

    /**
     * Handles three cases. A link with protocol, IP and port all present replaces the connection
     * and opens the name/phone step. No stored server IP opens the first connection step.
     * Otherwise terms or home follow.
     */
    private void processSmartPanics(String protocol, String ip, String port, String name, String phone) {
        if (!protocol.isEmpty() && !port.isEmpty() && !ip.isEmpty()) {
            // Sent before the stored connection data is cleared and replaced with the link's
            // server.
            sendBroadcast(new Intent("com.renvatro.android.myalomra.NAK_BROADCAST"));
            RenvaTroApplication.getAppContext().clearConnectionData();

            // The stored address is protocol, then "//", then ip. The port goes through
            // Integer.parseInt, so a non-numeric port throws NumberFormatException here.
            RenvaTroApplication.getAppServerData().setIp(protocol + "//" + ip);
            RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));

            launchSmartPanicsNamePhoneLogin(protocol, ip, port, name, phone);
        } else if (RenvaTroApplication.getAppServerData().getIp() == null) {
            launchSmartPanicsFirstLogin();
        } else {
            if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                launchTermsAndConditions();
            } else {
                processLaunchHomeAndLogin();
            }
        }
    }

    /**
     * The server is fixed by build variant rather than taken from the link. Name and phone from
     * the link are stored and go straight to terms or home. Otherwise stored values are used, and
     * if either is missing configLogin asks the server what to do.
     */
    private void processSignature(String name, String phone) {
        if (Util.isTrySmartPanicsBuildVariant()) {
            configBaseUrlForTrySmartPanic();
        } else {
            RenvaTroApplication.getAppServerData().setPort(Integer.parseInt("443"));
            RenvaTroApplication.getAppServerData().setIp("https://panic.example");
        }

        if (!name.isEmpty() && !phone.isEmpty()) {
            RenvaTroApplication.getAppServerData().setName(name);
            RenvaTroApplication.getAppServerData().setPhone(phone);

            if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                launchTermsAndConditions();
            } else {
                processLaunchHomeAndLogin();
            }
        } else {
            // Null checks come first, in a separate branch, so the isEmpty calls below never run
            // on a null name or phone.
            if(RenvaTroApplication.getAppServerData()== null || RenvaTroApplication.getAppServerData().getName() == null ||
                    RenvaTroApplication.getAppServerData().getPhone() == null){
                configLogin();
            }else{
                if(RenvaTroApplication.getAppServerData().getName().isEmpty() ||
                        RenvaTroApplication.getAppServerData().getPhone().isEmpty()){
                    configLogin();
                }else{
                    checkLaunchHome();
                }
            }
        }
    }

    /**
     * Terms are always offered before home while they have not been accepted.
     */
    private void checkLaunchHome() {
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            launchTermsAndConditions();
        } else {
            processLaunchHomeAndLogin();
        }
    }

    /**
     * Opens the PIN screen only when a non-empty PIN exists, getPinApplicationStarts() is 1, and
     * it is not the case that noCountDown is true with the event still unprocessed. For example,
     * noCountDown true and event unprocessed goes to Home even with a PIN set; otherwise every
     * launch goes to Home.
     */
    private void processLaunchHomeAndLogin() {
        if(!(noCountDown && !RenvaTroApplication.getAppContext().getEventProcessed()) && (RenvaTroApplication.getAppGlobalData().getPin() != null &&
                !RenvaTroApplication.getAppGlobalData().getPin().equals("") &&
                RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1)) {
            Intent homeIntent = new Intent(SplashActivity.this, LoginActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (alarm != null)
                homeIntent.putExtra("alarm_to_send", alarm);

            startActivity(homeIntent);
            finish();
        } else {
            // Marks the language as set, so the check in initialize lets later launches skip
            // IdiomaActivity.
            FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
            boolean extraFromButton = getIntent().getBooleanExtra(EXTRA_FROM_BUTTON, false);
            Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (alarm != null) {
                homeIntent.putExtra("alarm_to_send", alarm);
            }
            if (alarmName != null && code != null) {
                // The "no_countdown" and EXTRA_FROM_BUTTON extras are always written to Home,
                // defaulting to false, while "alarm_to_send" is added only when present.
                String cancelCode = this.cancelCode;
            }
            homeIntent.putExtra("no_countdown", noCountDown);
            homeIntent.putExtra(EXTRA_FROM_BUTTON, extraFromButton);

            // getString with a "" default avoids a null when there is no "action" key. For an
            // INBOX_MESSAGE push, the message_id extra is stored as the pending inbox message and
            // Home is told through "push_action".
            if (this.getIntent().getExtras() != null &&
                    this.getIntent().getExtras().getString("action", "").equals("INBOX_MESSAGE")) {
                homeIntent.putExtra("push_action", "INBOX_MESSAGE");
                RenvaTroApplication.getAppContext().setPendingInboxMessage(this.getIntent().getExtras().getString("message_id"));
            }
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * When returning from the language screen, the device locale's ISO 639-2 code is saved. The
     * saved code then picks the server: "spa" selects port 8085 and its own host, and any other
     * code, including the "eng" default, selects port 8080 and another host.
     */
    private void configBaseUrlForTrySmartPanic() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String from = "";
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        if (from != null && !from.isEmpty()
                && from.equals("com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("languageForServerTrySmartPanic", Locale.getDefault().getISO3Language());
            editor.apply();
        }
        String lang = "eng";
        if (sharedPreferences != null) {
            lang = sharedPreferences.getString("languageForServerTrySmartPanic", "eng");
            // getString may still yield null if a null was stored, so the default is applied again
            // before the switch, which cannot take a null.
            if (lang == null) {
                lang = "eng";
            }
        }
        switch (lang) {
            case "spa":
                RenvaTroApplication.getAppServerData().setPort(8085);
                RenvaTroApplication.getAppServerData().setIp("http://desktop.example");
                break;

            default:
                RenvaTroApplication.getAppServerData().setPort(8080);
                RenvaTroApplication.getAppServerData().setIp("http://eng.example");
                break;
        }
        // Rebuilt after the server address and port change, so later requests use the new values.
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
    }

    /**
     * Sends an empty LoginConfig body through LoginConfigUseCase, working on the io scheduler and
     * delivering to the main thread. onNext routes by response content and onError by the
     * signature flag; either way exactly one launch method runs and finishes this activity.
     */
    private void configLogin() {

        DisposableObserver<LoginResponse> disposable =
                new DisposableObserver<LoginResponse>() {

                    @Override
                    public void onNext(LoginResponse s) {
                        // The raw response is stored before any branching, so every route below
                        // has it available.
                        RenvaTroApplication.getAppConfigData().setmLoginResponseRaw(s);
                        if(s.getSmartPanic() == null){
                            if(s.getStatus() != null && s.getConfig() != null){
                                String tenantStatus =  s.getStatus();
                                String landingUrl = s.getConfig().getLandingMobileUrl();
                                // The landing screen needs both a "LANDING" status and a non-empty
                                // landing URL; any other status or config goes to the signature
                                // login.
                                if(tenantStatus.equals("LANDING") && !landingUrl.isEmpty()){
                                    launchLandingLogin(landingUrl);
                                }else{
                                    launchSignatureLogin();
                                }
                            }else{
                                launchSignatureLogin();
                            }
                        }else{
                            if(!s.getSmartPanic().getNombre().isEmpty() && !s.getSmartPanic().getTelefono().isEmpty()){
                                // The second argument is the inverse of the global signature flag,
                                // which onCreate sets to true.
                                RenvaTroApplication.getAppContext().setLoginResponse(s, !RenvaTroApplication.getAppGlobalData().isSignature());
                                if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                                    launchTermsAndConditions();
                                } else {
                                    processLaunchHomeAndLogin();
                                }
                            }else {
                                launchSignatureLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request falls back to manual setup: the signature login screen
                        // when signature is set, otherwise the first connection step.
                        if(signature){
                            launchSignatureLogin();
                        }else{
                            launchSmartPanicsFirstLogin();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                };
        // Added before execute, so the observer is tracked in the composite from the start of the
        // request.
        mCompositeDisposable.add(disposable);

        LoginConfigUseCase loginConfigUseCase = new LoginConfigUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        LoginConfig loginConfig = new LoginConfig();
        Log.d(TAG, "login body2:\n" + loginConfig.toString());
        loginConfigUseCase.setLoginBody(loginConfig);
        loginConfigUseCase.execute(disposable);
    }

    /**
     * Like every launch method here, finish removes the splash from the back stack, so Back does
     * not return to it.
     */
    private void launchSmartPanicsFirstLogin() {
        Intent connectionFirstStepActivityIntent = new Intent(this, ConnectionFirstStepActivity.class);
        startActivity(connectionFirstStepActivityIntent);
        finish();
    }

    /**
     * Passes the link parts on as string extras, with the port as text rather than a number.
     */
    private void launchSmartPanicsNamePhoneLogin(String protocol, String ip, String port, String name, String phone) {
        Intent connectionFirstStepActivityIntent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
        connectionFirstStepActivityIntent.putExtra("protocol", protocol);
        connectionFirstStepActivityIntent.putExtra("ip", ip);
        connectionFirstStepActivityIntent.putExtra("port", port);
        connectionFirstStepActivityIntent.putExtra("name", name);
        connectionFirstStepActivityIntent.putExtra("phone", phone);
        startActivity(connectionFirstStepActivityIntent);
        finish();
    }

    private void launchLandingLogin(String landingUrl){
        Intent landingIntent = new Intent(this, ConnectionChooseQRLandingActivity.class);
        landingIntent.putExtra("landingUrl", landingUrl);
        startActivity(landingIntent);
        finish();
    }

    private void launchSignatureLogin() {
        Intent secondStepIntent = new Intent(this, ConnectionSecondStepActivity.class);
        secondStepIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(secondStepIntent);
        finish();
    }

    /**
     * The deep-link URI is forwarded, so link data still reaches continueConfigProcess when the
     * language screen relaunches the flow.
     */
    private void launchIdiomaActivity() {
        Intent idiomaActivityIntent = new Intent(SplashActivity.this, IdiomaActivity.class);
        idiomaActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        idiomaActivityIntent.putExtra("CALLED_FROM_FLOW_CONFIG", true);

        if (getIntent().getData() != null) {
            idiomaActivityIntent.setData(getIntent().getData());
        }
        startActivity(idiomaActivityIntent);
        finish();
    }

    /**
     * The "config" extra set to true marks that terms are shown as part of the setup flow.
     */
    private void launchTermsAndConditions() {
        Intent nextIntent = new Intent(SplashActivity.this, TermsActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextIntent.putExtra("config", true);

        startActivity(nextIntent);
        finish();
    }

    /**
     * A resultCode of -1 is Activity.RESULT_OK. Any other result, or any exception while reading
     * the extras (null data, a missing key, a non-numeric port), falls back to initialize.
     * Settings already written before an exception stay written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + " / resultCode = " + resultCode);

        if (requestCode == IMPORT_REQUEST) {
            if (resultCode == -1) {
                try {
                    if (data.getExtras() != null && data.getExtras().containsKey(ALARM_SOS_TIME)) {
                        RenvaTroApplication.getAppContext().setAlarmConfiguration(data.getExtras().getString(PIN),
                                data.getExtras().getInt(ALARM_SOS_TIME), data.getExtras().getInt(ALARM_SOS_HIDE),
                                data.getExtras().getInt(ALARM_SOS_SOUND), 0, 0);
                        RenvaTroApplication.getAppContext().setTimerAlarmConfiguration(new TimerAlarmConfiguration(data.getExtras().getInt(ALARM_SOS_DELAY_TIME),
                                data.getExtras().getString(ALARM_SOS_RINGTONE), data.getExtras().getInt(ALARM_SOS_DELAY_HIDE)));
                        // A non-empty imported PIN switches PIN configuration on; an empty PIN
                        // leaves it as it was.
                        if (!data.getExtras().getString(PIN).equals("")) {
                            RenvaTroApplication.getAppContext().setPinConfiguration(0, 1, 1, 1);
                        }
                    }

                    Intent connectionFirstStepActivityIntent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                    RenvaTroApplication.getAppServerData().setIp(data.getExtras().getString(IP));
                    RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(data.getExtras().getString(PORT)));

                    if (data.getExtras().getString(IP).contains("://")) {
                        String[] ipui = data.getExtras().getString(IP).split("://");
                        connectionFirstStepActivityIntent.putExtra("protocol", ipui[0]);
                        connectionFirstStepActivityIntent.putExtra("ip", ipui[1]);
                    } else {
                        connectionFirstStepActivityIntent.putExtra("ip", data.getExtras().getString(IP));
                    }

                    connectionFirstStepActivityIntent.putExtra("port", data.getExtras().getString(PORT));
                    connectionFirstStepActivityIntent.putExtra("name", data.getExtras().getString(NAME));
                    connectionFirstStepActivityIntent.putExtra("phone", data.getExtras().getString(PHONE));
                    startActivity(connectionFirstStepActivityIntent);
                    finish();

                } catch (Exception e) {
                    initialize();
                }
            } else {
                initialize();
            }
        }
    }

    /**
     * Builds the full list of needed permissions and requests only those not yet granted.
     * Background location is added only on Android 10 (Q) and newer, where it exists as a separate
     * permission. When nothing is missing, initialize runs after 2000 ms and no dialog appears.
     */
    protected void checkUserPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for(String permission : permissions){
            if ( ContextCompat.checkSelfPermission(this, permission ) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if(permissionsToRequest.size() > 0) {
            ActivityCompat.requestPermissions( this,
                    permissionsToRequest.toArray( new String[ permissionsToRequest.size() ] ),
                    PERMISSION_REQUEST );
        } else {
            startTimer(2000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                // The log date string must have at least 14 characters, since the first 8 and the
                // next 6 are logged as date and time.
                String dateTime = ToolBox.getLogDateString();
                // An empty grantResults array, which the platform sends when the request is
                // interrupted, is logged as every permission denied.
                if (grantResults.length > 0) {
                    for(int i = 0; i < permissions.length; i++){
                        if (grantResults[ i] == PackageManager.PERMISSION_GRANTED) {
                            new ReadWriteLog().writeOnLog("Permission granted by user: " + permissions[i], dateTime.substring(0, 8), dateTime.substring(8, 14), "", "", "");
                        } else {
                            new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[i], dateTime.substring(0, 8), dateTime.substring(8, 14), "", "", "");
                        }
                    }
                } else {
                    for(int i = 0; i < permissions.length; i++){
                        new ReadWriteLog().writeOnLog("Permission denied by user: " + permissions[i], dateTime.substring(0, 8), dateTime.substring(8, 14), "", "", "");
                    }
                }
                // The flow continues after 250 ms whatever the user chose; denied permissions do
                // not stop startup.
                startTimer(250);
                return;
            }
        }
    }
}
