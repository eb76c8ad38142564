/*
 * Runs the home screen of the panic app: a tab pager, a side drawer menu, a tracking status strip
 * and a license overlay. It turns widget, hardware-button and on-screen requests into SOS, fire,
 * assistance and delayed "on my way" alarms, and hands each one to MapAlarmsActivity with the
 * alarm code and cancel code taken from the app configuration. Each resume may log in again. A
 * successful login stores the response in the application object and starts a chain in which
 * getNextData, onSuccess/onError and calculateNextService load the ids in serviceToLoad one at a
 * time. Broadcast receivers drive the countdown dialog, the drawer badge and poll reloads. The
 * camera and gallery flows place a picture in a file whose path survives recreation, then resize
 * it and broadcast it for sending.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmonmyway.OnMyWayModeDialog;
import com.renvatro.android.smartpanicsNG.features.base.BaseActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TestIpPortUseCase;
import com.renvatro.android.smartpanicsNG.features.common.utils.IpPortModel;
import com.renvatro.android.smartpanicsNG.features.contacts.ContactosActivity;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends RenvaTroActivity implements
        LocationListener, ImageDownloadAsyncTaskListener, AlarmasFragment.OnAlarmasInteractionListener, BaseActivity.OnModuleConfigurationListener,
        NetworkResponseListener {
    /**
     * Log tag: the simple class name with a fixed prefix.
     */
    static final String TAG = "@-" + HomeActivity.class.getSimpleName();
    final public static String NOTIFICATION_BROADCAST = "com.renvatro.android.myalomra.NOTIFICATION_BROADCAST";
    /**
     * Action handled by onMyWayReceiver. It carries the countdown text under ON_MY_WAY_ALARM_TIME
     * and a destination-tracking flag. An empty text closes the timer dialog.
     */
    final public static String ON_MY_WAY_ALARM_BROADCAST = "com.renvatro.android.myalomra.ON_MY_WAY_ALARM_BROADCAST";
    /**
     * Action whose intent is passed unchanged to timerDialog.processImageIntent, but only while a
     * timer dialog is open.
     */
    final public static String ON_MY_WAY_IMAGE_BROADCAST = "ON_MY_WAY_IMAGE_BROADCAST";
    final public static String ON_MY_WAY_TRACKING_DESTINATION = "ON_MY_WAY_TRACKING_DESTINATION";
    final public static String ON_MY_WAY_ALARM_TIME = "ON_MY_WAY_ALARM_TIME";
    final public static String ON_MY_WAY_IMAGE_PROGRESS = "ON_MY_WAY_IMAGE_PROGRESS";
    final public static String ON_MY_WAY_IMAGE_STATUS = "ON_MY_WAY_IMAGE_STATUS";
    /**
     * Extra read by handleIntent. When it is true, an SOS request is sent at once, and an
     * SOS_TIMER request goes straight to MapAlarmsActivity without the mode dialog.
     */
    public final static String NO_COUNTDOWN = "no_countdown";
    /**
     * Action received by widgetAlarmReceiver. Its intent goes through the same handleIntent path
     * as the launch intent.
     */
    final public static String WIDGET_ALARM_BROADCAST = "com.renvatro.android.myalomra.WIDGET_ALARM_BROADCAST";
    /**
     * Action fired by the repeating alarm that scheduleAlarm sets up. alarmPollBr answers it by
     * reloading the polls.
     */
    final public static String POLL_ALARM_BROADCAST = "com.renvatro.android.myalomra.POLL_ALARM_BROADCAST";
    /**
     * Action that both notificationReceiver and newPollReceiver register for in onResume, so one
     * broadcast reaches both. NEW_POLL_FILTER holds the same string.
     */
    final public static String NOTIFICATION_FILTER = "NOTIFICATION_FILTER";
    final public static String NEW_POLL_FILTER = "NOTIFICATION_FILTER";
    /**
     * Extra key holding the alarm name (Constants.SOS, SOS_TIMER, FIRE or ASSISTANCE) that
     * handleIntent dispatches.
     */
    public final static String ALARM_TO_SEND = "alarm_to_send";
    /**
     * When this launch extra is true, onCreate turns off the cancel dialog and starts whichever
     * alarm BtButtonSharedPreferenceRepository stores as the button action.
     */
    public final static String EXTRA_FROM_BUTTON = "EXTRA_FROM_BUTTON";
    /**
     * Push extra. The value "INBOX_MESSAGE" opens InboxActivity from onCreate and from
     * onNewIntent.
     */
    public final static String PUSH_ACTION = "push_action";
    /**
     * Request code for the camera capture. onActivityResult matches it to log and send photoPath.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Request code of the PendingIntent behind the poll alarm. The same code and intent give the
     * same PendingIntent, which lets onDestroy cancel it.
     */
    private static final int REQCOD_ENCUESTA = 10101;
    /**
     * Saved-state key for mCurrentSelectedPosition.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_group_position";
    /**
     * Saved-state key for photoPath, so a camera result that arrives after the activity is
     * recreated can still find its file.
     */
    private static final String STATE_PHOTO_PATH = "photo_path";
    private static final String STATE_SIMPLE_PHOTO_PATH = "simple_photo_path";
    /**
     * Static flag: set true in onCreate and false in onDestroy.
     */
    public static boolean isActive;
    /**
     * Static flag: set true by onCreate and cleared at the end of onResume. The first resume after
     * creation therefore always tries to log in. isHomeCreated exposes it.
     */
    public static boolean isAppCreated = false;
    /**
     * Request code for GalleryActivity. Its result carries the chosen file under the "PATH" extra.
     */
    private static final int GALLERY_REQUEST = 1889;
    // Data loaded one after another after login: modules, mails, geofences, polls
    private final int[] serviceToLoad = new int[]{1, 2, 3, 5};
    /**
     * Created in onCreate, run by checkInboxMessages on every resume and disposed in onDestroy.
     */
    private GetInboxMessagesUseCase mGetInboxMessagesUseCase;
    ImageView buttonNavView;
    int mAlarmsEnabled;
    /**
     * Tracking mode read in setupTrackingLayout. Only the value 2 shows the tracking strip.
     */
    int mTrackingEnabled;
    TextView mTxtTrackingFreq;
    LinearLayout mLayTracking;
    DrawerLayout drawerLayout;
    HomeDrawerAdapter adapter;
    HomeViewPagerAdapter pagerAdapter;
    /**
     * Countdown dialog for the delayed SOS. null means none is open. onMyWayReceiver creates it on
     * the first countdown broadcast and clears it when the remaining time is empty.
     */
    private CancelTimerAlarmDialog timerDialog = null;
    /**
     * Mode dialog shown before a delayed SOS starts. The countdown broadcast dismisses it, and
     * onActivityResult passes it the address picked in SearchAddressActivity.
     */
    Dialog onMyWayModeDialog = null;
    CustomSwipeViewPager viewPager;
    TabLayout mSlidingTabLayout;
    /**
     * When false, onStartAlarm sends the alarm without the cancel dialog. findAndInitViews sets it
     * to true, and onCreate sets it to false for launches from the hardware button.
     */
    boolean showCancelAlarmDialog;
    private RecyclerView mDrawerListView;
    private BroadcastReceiver widgetAlarmReceiver;
    private BroadcastReceiver onMyWayReceiver;
    /**
     * Kept across recreation through STATE_SELECTED_POSITION.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Number of pending polls, copied from PollsEntity.getTotal(). It keeps its last value when no
     * poll entity is loaded yet.
     */
    private int encuestasPendientes = 0;
    /**
     * Read from default preferences in onCreate.
     */
    private boolean mUserLearnedDrawer;
    private HomeDataEntity mHomeDataEntity;
    private boolean mFromSavedInstanceState, trackingHideMode;
    private int mTrackingDistance;
    private LocationManager locationManager;
    /**
     * Id of the SendPacketService queue created in onCreate. sendDecline posts through this queue.
     */
    private long queueId;
    /**
     * Poll-alarm PendingIntent. Only scheduleAlarm sets it.
     */
    private PendingIntent alarmIntent;
    /**
     * Stays null until scheduleAlarm runs. Non-null means the poll alarm is scheduled;
     * scheduleAlarm uses that to avoid scheduling twice, and onDestroy uses it to cancel the
     * alarm.
     */
    private AlarmManager alarmManager;
    /**
     * Target picture file from createImageFile. onCreate rebuilds it from photoPath after
     * recreation.
     */
    private File file;
    /**
     * Absolute path of the file. It is saved in instance state and sent with the image broadcast.
     */
    private String photoPath;
    /**
     * Timestamp part of the file name only, sent as SIMPLE_PHOTO_PATH.
     */
    private String simplePhotoPath;
    /**
     * Registered in onCreate. Each firing of the poll alarm reloads the polls, which also rebuilds
     * the drawer and the tabs.
     */
    private final BroadcastReceiver alarmPollBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadEncuestas();
        }
    };
    /**
     * Drawer options. updateAdapterList refills the same list, and loadDrawerList replaces it with
     * the sorted copy.
     */
    ArrayList<MainMenuOption> list;
    private RelativeLayout rlMenuLogoBack;
    /**
     * A "showBadge" extra that is true switches the menu button to the badge icon and refreshes
     * the drawer. Any other broadcast on this action only refreshes the tracking strip.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("showBadge", false)) {
                buttonNavView.setImageResource(R.drawable.menu_badge);
                adapter.notifyDataSetChanged();
            } else {
                setupTrackingLayout();
            }
        }
    };
    /**
     * Reloads the polls whenever a broadcast on NOTIFICATION_FILTER arrives.
     */
    private final BroadcastReceiver newPollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEncuestas();
        }
    };
    boolean modulesLoaded = false, mailLoaded = false, geofencesLoaded = false;
    ImageView drawerLogo;
    NavigationView navigationView;
    /**
     * Number of finished steps of the post-login chain. calculateNextService increments it and
     * uses it as the index of the next id in serviceToLoad.
     */
    private int servicesLoaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks a fresh creation so that the next onResume logs in no matter how long ago the
        // terms were checked.
        isAppCreated = true;
        isActive = true;
        Log.d(TAG, "onCreate");
        // Registers this instance as the main activity in the application context.
        RenvaTroApplication.getAppContext().setMainAppActivity(this);
        // Work runs on the io scheduler and results arrive on the main thread, so onNext can touch
        // views.
        mGetInboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        // Opens a packet queue that posts JSON to the alarm handler path plus a timestamp
        // parameter. The returned id is kept for sendDecline.
        queueId = SendPacketService.getInstance().createQueue(
                new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        mHomeDataEntity = new HomeDataEntity();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        buildGoogleApiClient();
        Log.d("GPS_STATUS", isGPSEnabled() + "");
        // When GPS is off, a dialog offers the system location settings. Cancelling only closes
        // it, and the screen carries on either way.
        if (!isGPSEnabled()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
            // Setting Dialog Title
            alertDialogBuilder.setTitle(getText(R.string.title_gps));

            // Setting Dialog Message
            alertDialogBuilder.setMessage(getText(R.string.message_gps));

            // On pressing Settings button
            alertDialogBuilder.setPositiveButton(getText(R.string.configuration_gps_android),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            // On cancel button
            alertDialogBuilder.setNegativeButton(getText(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // Showing Alert Message
            alertDialogBuilder.show();
        }

        // Widget alarm broadcasts reuse the launch-intent path, including its once-only event
        // flag.
        this.widgetAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIDGET_ALARM_BROADCAST);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, widgetAlarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Keeps the countdown dialog in step with the delayed SOS. A countdown broadcast closes
        // the mode dialog, opens the timer dialog if needed, and then either updates it or closes
        // it. Any exception, including a missing time extra, is caught and only printed.
        this.onMyWayReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {

                    if (intent.getAction().equals(ON_MY_WAY_ALARM_BROADCAST)) {

                        // The countdown has started, so the mode dialog that began it is no longer
                        // needed.
                        if (onMyWayModeDialog != null) {
                            try {
                                onMyWayModeDialog.dismiss();
                                onMyWayModeDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The first countdown broadcast creates the dialog through
                        // onStartTimerAlarm. Later ones reuse it.
                        if (timerDialog == null) {
                            onStartTimerAlarm();
                        }
                        String remainingTime = intent.getStringExtra(ON_MY_WAY_ALARM_TIME);
                        boolean trackingDestination = intent.getBooleanExtra(ON_MY_WAY_TRACKING_DESTINATION, false);

                        // An empty time string marks the end of the countdown. The dialog is
                        // closed and the field is cleared so the next countdown creates a new one.
                        if (remainingTime.equals("")) {
                            timerDialog.dismiss();
                            timerDialog = null;
                        } else {
                            timerDialog.setRemainingTime(remainingTime);
                            timerDialog.setTrackingDestination(trackingDestination);
                        }
                    } else if (intent.getAction().equals(ON_MY_WAY_IMAGE_BROADCAST)) {
                        // Image status is only applied while a countdown dialog is open. Otherwise
                        // it is dropped.
                        if (timerDialog != null) {
                            timerDialog.processImageIntent(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        // One receiver covers both on-my-way actions and tells them apart by getAction().
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(ON_MY_WAY_ALARM_BROADCAST);
        filter2.addAction(ON_MY_WAY_IMAGE_BROADCAST);

        ContextCompat.registerReceiver(this, onMyWayReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);


        IntentFilter f = new IntentFilter();
        f.addAction(POLL_ALARM_BROADCAST);
        // The poll alarm receiver stays registered until onDestroy.
        ContextCompat.registerReceiver(this, alarmPollBr, f, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The layout must be set before findAndInitViews and the other findViewById calls below.
        setContentView(R.layout.activity_home);
        findAndInitViews();
        // The launch intent is handled only on a fresh creation, so recreating the activity does
        // not raise its alarm a second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Binds the license overlay buttons once. checkLicense only makes the overlay visible.
        setTermsListeners();
        checkUserPermissions();
        this.setupTrackingLayout();

        // Read in the flag indicating whether or not the user has demonstrated
        // awareness of the drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Builds the drawer from mHomeDataEntity. It needs the views that findAndInitViews has
        // already found.
        loadDrawerList();

        // Restores the drawer position and any pending camera file.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
            // The picture the camera app may still be taking
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            simplePhotoPath = savedInstanceState.getString(STATE_SIMPLE_PHOTO_PATH);
            // Without a saved path, file stays null until the next createImageFile.
            file = photoPath != null ? new File(photoPath) : null;
        }

        viewPager = findViewById(R.id.pager);

        // Assiging the Sliding Tab Layout View
        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Must run after viewPager and mSlidingTabLayout are found, because it attaches the
        // adapter and custom tab views to them.
        setupTabs();

        // A push notification that opened the app can ask for the inbox straight away.
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().getString(PUSH_ACTION, "")
                    .equals("INBOX_MESSAGE")) {
                startActivity(new Intent(this, InboxActivity.class));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A launch from the hardware button skips the cancel dialog. The start methods below can
        // still ask for the PIN.
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(EXTRA_FROM_BUTTON, false)) {
                showCancelAlarmDialog = false;

                // Unknown button actions start nothing.
                if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_SOS)) {
                    startSosAlarm();
                } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_FIRE)) {
                    startFireAlarm();
                } else if (BtButtonSharedPreferenceRepository.getBtButtonAction().equals(Constants.BTN_NAME_ASSISTANCE)) {
                    startEmergencyAlarm();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Sets a repeating wake-up broadcast to BTAlarmReceiver. The first one comes a second from
        // now, then one every fifteen minutes. Each onCreate builds an equal PendingIntent
        // (request code 0, same intent), so AlarmManager replaces the earlier schedule instead of
        // adding another.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, BTAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    /**
     * Rebuilds the pager adapter and the tabs. It is called from onCreate and again after every
     * poll load. Tabs the adapter marks as disabled cannot be clicked, the first enabled tab is
     * selected, and tabs with an empty title are hidden.
     */
    private void setupTabs() {
        pagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), HomeActivity.this);

        // Hands the pager the list of enabled tabs before the adapter is attached.
        viewPager.setListTabsEnabled(pagerAdapter.getListTabsEnabled());
        viewPager.setAdapter(pagerAdapter);

        // Assiging the ViewPager View to the SlidingTabLayout View; the listeners of an earlier
        // call are dropped first, so each tab keeps one
        mSlidingTabLayout.clearOnTabSelectedListeners();
        mSlidingTabLayout.setupWithViewPager(viewPager);
        // Selecting the first tab shows the demo dialog. This includes the selection setupTabs
        // makes itself when tab 0 is the first enabled tab.
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    checkShowDemoDialog();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        // Child 0 of TabLayout is the strip that holds one view per tab, so child i matches tab i.
        LinearLayout tabLayout = ((LinearLayout) mSlidingTabLayout.getChildAt(0));
        boolean active = false;

        // Example: with enabled flags false, true, true, tab 0 is made unclickable and tab 1 is
        // selected. The active flag keeps tab 2 from being selected as well.
        for (int i = 0; i < mSlidingTabLayout.getTabCount(); ++i) {

            TabLayout.Tab currentTab = mSlidingTabLayout.getTabAt(i);
            currentTab.setCustomView(pagerAdapter.getTabView(i));

            (tabLayout.getChildAt(i)).setClickable(pagerAdapter.getIsTabEnabled(i));
            (tabLayout.getChildAt(i)).setEnabled(pagerAdapter.getIsTabEnabled(i));

            if (pagerAdapter.getIsTabEnabled(i) && !active) {
                currentTab.select();
                active = true;
            }

            // A tab with an empty title is hidden with GONE. It still counts in the tab count and
            // in the adapter's indices.
            if (pagerAdapter.getPageTitle(i).equals("")) {
                ((tabLayout.getChildAt(i))).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logs each key event, then dispatches it as usual.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("KEY", "Disparo");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("KEY", keyCode + " - " + event);
        return super.onKeyUp(keyCode, event);

    }

    /**
     * Back closes the drawer if it is open. Otherwise a dialog that cannot be dismissed asks
     * whether to quit, and only "yes" calls onExitApplication.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(navigationView))
            drawerLayout.closeDrawer(navigationView);
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.quit_alert);
            builder.setCancelable(false).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onExitApplication();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Stores the drawer position and the pending picture paths. onCreate reads them back when
     * savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
        outState.putString(STATE_PHOTO_PATH, photoPath);
        outState.putString(STATE_SIMPLE_PHOTO_PATH, simplePhotoPath);
    }

    /**
     * Only the inbox push action is handled here. Widget alarms arrive through widgetAlarmReceiver
     * instead.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("PUSH_SERVICE", "onNewIntent");
        try {
            if (intent.getExtras() != null && intent.getExtras().getString(PUSH_ACTION, "").equals("INBOX_MESSAGE")) {
                startActivity(new Intent(this, InboxActivity.class));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Unregisters the three receivers from onCreate and the two from onResume, disposes the inbox
     * use case and cancels the poll alarm if one was scheduled.
     */
    @Override
    protected void onDestroy() {
        isActive = false;
        unregisterReceiver(widgetAlarmReceiver);
        unregisterReceiver(onMyWayReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(newPollReceiver);
        unregisterReceiver(alarmPollBr);

        if (mGetInboxMessagesUseCase != null) {
            mGetInboxMessagesUseCase.dispose();
        }
        // alarmManager is non-null only after scheduleAlarm, so this cancels the poll alarm and
        // nothing else.
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        super.onDestroy();
    }

    /**
     * Refreshes images, tracking and inbox state and restarts the activity if the configuration
     * changed. It then registers the notification receivers and logs in again when needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
        setDrawerLogo();
        getTrackingStatus();
        setupTrackingLayout();
        this.checkInboxMessages();
        checkConfigurationChanges();

        // Milliseconds since the last accepted or confirmed license check.
        final long lasttimeTermsChecked = System.currentTimeMillis() - RenvaTroApplication.getAppContext().getLasttimeTermsChecked();

        // Both receivers listen on NOTIFICATION_FILTER.
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter(NOTIFICATION_FILTER),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, newPollReceiver, new IntentFilter(NOTIFICATION_FILTER),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Log in again on first start or when the terms were last checked more than 6 hours ago
        if (isAppCreated || lasttimeTermsChecked > (6 * 60 * 60 * 1000)) {
            // Example: after 7 hours in the background, elapsed is 25,200,000 ms, which is above
            // 21,600,000, so login runs. After 2 hours it only runs on the first resume after
            // creation.
            tryLogin(false);
        }

        // Later resumes log in only when the six-hour limit is passed.
        isAppCreated = false;
    }

    /**
     * The "not_set" value of the string resource means no notice is configured. Any other text is
     * shown in a modal dialog with one accept button.
     */
    private void checkShowDemoDialog() {
        String message = getString(R.string.text_app_not_available);

        if (!message.contentEquals("not_set")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks the location service whether the GPS provider is on. The network provider does not
     * count.
     */
    private boolean isGPSEnabled() {
        LocationManager manager = (LocationManager) RenvaTroApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The alarm needs the SOS code that login stores. Without it the user gets a login error. A
     * PIN is asked only when one is stored and getPinAlarmStarts() is 1, and onStartAlarm(SOS)
     * runs after a successful entry or directly otherwise.
     */
    @Override
    public void startSosAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                    && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object data) {
                        onStartAlarm(Constants.SOS);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.SOS);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gate as startSosAlarm, using the fire alarm code and Constants.FIRE.
     */
    @Override
    public void startFireAlarm() {
        if (RenvaTroApplication.getAppConfigData().getFireAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                    && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object data) {
                        onStartAlarm(Constants.FIRE);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.FIRE);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same gate as startSosAlarm, using the assistance alarm code and Constants.ASSISTANCE.
     */
    @Override
    public void startEmergencyAlarm() {
        if (RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                    && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object data) {
                        onStartAlarm(Constants.ASSISTANCE);
                    }
                }).show();
            } else {
                onStartAlarm(Constants.ASSISTANCE);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the downloaded logo and menu background when either background bitmap has been
     * downloaded, and the bundled drawables otherwise. The background is applied only when
     * isSignature() is false, and nothing changes when the logo bitmap is null.
     */
    private void setDrawerLogo() {
        Bitmap bitmap;
        BitmapDrawable bitmapDrawable;
        if (RenvaTroApplication.getAppContext().getBGImageBitmap() != null || RenvaTroApplication.getAppContext().getBakgroundImageBitmap() != null) {
            bitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            bitmapDrawable = RenvaTroApplication.getAppContext().getBgMenuLogoBitmap();
        } else {
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.logo)).getBitmap();
            bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.app_background);
        }
        if (bitmap != null) {
            drawerLogo.setImageBitmap(bitmap);
            if (!RenvaTroApplication.getAppGlobalData().isSignature()) {
                rlMenuLogoBack.setBackground(bitmapDrawable);
            }
        }

    }

    /**
     * Restarts the screen with the same intent when the stored configuration differs. The new
     * instance runs onCreate with no saved state, so handleIntent sees the same intent again and
     * acts only if the event-processed flag is still false.
     */
    public void checkConfigurationChanges() {
        if (mHomeDataEntity.hasConfigurationChanged()) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Receives alarms requests from a widget
     *
     * @param intent
     */
    void handleIntent(Intent intent) {
        // The event-processed flag is set before dispatch, so a repeat of the request is ignored
        // while the flag stays set. A missing NO_COUNTDOWN extra counts as false.
        if (intent.getExtras() != null && intent.getExtras().getString(ALARM_TO_SEND) != null
                && !RenvaTroApplication.getAppContext().getEventProcessed()) {
            RenvaTroApplication.getAppContext().setEventProcessed(true);
            handleWidgetAlarmRequest(intent.getExtras().getString(ALARM_TO_SEND),
                    intent.getExtras().containsKey(NO_COUNTDOWN) ? intent.getExtras().getBoolean(NO_COUNTDOWN) : false);
        }
    }

    /**
     * Presents an alarm sending confirmation (cancel operation dialog)
     *
     * @param alarm_name
     * @param noTime     if the alarm is sent without countdown
     */
    void handleWidgetAlarmRequest(String alarm_name, boolean noTime) {
        // With noTime, SOS goes straight to onSendAlarm, skipping the PIN and cancel dialogs, and
        // SOS_TIMER goes straight to MapAlarmsActivity. Fire and assistance ignore noTime and
        // always pass the normal gate. An unknown name does nothing.
        if (alarm_name.equals(Constants.SOS)) {
            if (noTime) {
                onSendAlarm(alarm_name);
            } else {
                startSosAlarm();
            }
        } else if (alarm_name.equals(Constants.SOS_TIMER)) {
            if (noTime) {
                onSendSosTimerAlarm("");
            } else {
                // Kept in the field so the countdown broadcast can dismiss it and the address
                // result can reach it.
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }
        } else if (alarm_name.equals(Constants.FIRE)) {
            startFireAlarm();
        } else if (alarm_name.equals(Constants.ASSISTANCE)) {
            startEmergencyAlarm();
        }
    }

    @Override
    protected void findAndInitViews() {
        // Restores the default of showing the cancel dialog. onCreate may switch it off after this
        // call for button launches.
        showCancelAlarmDialog = true;

        navigationView = findViewById(R.id.nvView);
        buttonNavView = findViewById(R.id.button_nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        mTxtTrackingFreq = findViewById(R.id.labelTrackingDistance);
        mLayTracking = findViewById(R.id.layout_tracking);

        buttonNavView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(navigationView);
            }
        });

        drawerLogo = findViewById(R.id.logo_drawer);
        rlMenuLogoBack = findViewById(R.id.rl_menu_logo_back);
    }


    /**
     * The badge comes from the unread count in the global data, not from the list that is
     * delivered. The drawer adapter is refreshed either way, and a failure only shows a toast.
     */
    public void checkInboxMessages() {
        mGetInboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(List<MessageEntity> messageEntities) {

                if (RenvaTroApplication.getAppGlobalData() != null
                        && RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages() > 0) {
                    buttonNavView.setImageResource(R.drawable.menu_badge);
                } else {
                    buttonNavView.setImageResource(R.drawable.menu);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(HomeActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Reloads the tracking settings and sets the strip's label, visibility and buttons. The
     * buttons are bound again on every call, replacing the earlier listeners.
     */
    public void setupTrackingLayout() {
        mTrackingDistance = TrackingSharedPreferenceRepository.getTrackingDistance();
        mTrackingEnabled = TrackingSharedPreferenceRepository.getTrackingEnabled();
        trackingHideMode = TrackingSharedPreferenceRepository.getTrackingHideMode();

        setBtnTrackingHide();

        if (mTrackingEnabled == 2) {
            // Example: a distance of 800 is above 500 and at most 1500, so the strip shows medium
            // frequency. 2000 would show low.
            if (mTrackingDistance <= 500) { // Alta frecuencia
                mTxtTrackingFreq.setText(R.string.high_frequency);
            } else if (mTrackingDistance <= 1500) { // Media frecuencia
                mTxtTrackingFreq.setText(R.string.medium_frequency);
            } else { // Baja frecuencia
                mTxtTrackingFreq.setText(R.string.low_frequency);
            }

            mLayTracking.setVisibility(View.VISIBLE);

            mLayTracking.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    RenvaTroApplication.getAppContext().vibrate();

                    if (RenvaTroApplication.getAppConfigData().getConfigureGroupEnabled() == 0) {
                        findViewById(R.id.llTrackOptHide).setVisibility(View.GONE);
                        TrackingSharedPreferenceRepository.setTrackingHideMode(false);
                        forceUpdateTrackingPosition();
                    } else {
                        findViewById(R.id.llTrackOptHide).setVisibility(View.VISIBLE);
                        findViewById(R.id.layoutTrackingOptions).setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
        } else {
            mLayTracking.setVisibility(View.GONE);
        }
        findViewById(R.id.btnCancelTrackingOpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btnHideMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles hide mode, stores it and updates the icon and button text to match.
                trackingHideMode = !trackingHideMode;
                TrackingSharedPreferenceRepository.setTrackingHideMode(trackingHideMode);
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
                setBtnTrackingHide();
            }
        });
        findViewById(R.id.btnUpdatePos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceUpdateTrackingPosition();
                findViewById(R.id.layoutTrackingOptions).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hide mode on shows the tracking-off icon and the "deactivate" text. Off shows the normal
     * icon and the "activate" text.
     */
    private void setBtnTrackingHide() {
        String text = getString(R.string.activate_hide_mode_ios);
        int drawable;

        if (trackingHideMode) {
            drawable = R.drawable.icon_tracking_off;
            text = getString(R.string.deactivate_hide_mode_ios);
        } else {
            drawable = R.drawable.icon_tracking;
        }
        ((ImageView) findViewById(R.id.ivTracking)).setImageResource(drawable);
        ((Button) findViewById(R.id.btnHideMode)).setText(text);
    }

    public void getTrackingStatus() {
        TrackingSharedPreferenceRepository.getTrackingEnabled();
    }

    /**
     * Schedules a one-time SendMyLocationService job to run right away. With
     * setReplaceCurrent(false), a pending job with the same tag is kept. mustSchedule throws if
     * the dispatcher cannot schedule it.
     */
    private void forceUpdateTrackingPosition() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder().setService(SendMyLocationService.class)
                // the JobService that will be called
                .setTag("sendMyLocationService")        // uniquely identifies the job
                .setRecurring(false).setReplaceCurrent(false).setTrigger(Trigger.NOW).build();

        dispatcher.mustSchedule(myJob);
    }

    /**
     * The yyyyMMddHHmmss stamp is split into a date part (characters 0–7) and a time part
     * (characters 8–13) for the log entry before the activity finishes.
     */
    public void onExitApplication() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String dateAndTime = df.format(new Date());
        ReadWriteLog log = new ReadWriteLog();
        log.writeOnLog("Application stop", dateAndTime.substring(0, 8), dateAndTime.substring(8, 14), "", "", "");
        finish();
    }

    /**
     * Picks the cancel code by alarm type; any name other than SOS or FIRE gets the assistance
     * cancel code. The dialog cannot be dismissed by touch or back. Its listener passes its data
     * to onSendAlarm, which expects the alarm name as a String.
     */
    public void onStartAlarm(String alarm) {
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void onFinished(Object data) {
                onSendAlarm(data);
            }
        };
        if (alarm.equals(Constants.SOS)) {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarm, RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode(), dialogListener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarm);
            }
        } else if (alarm.equals(Constants.FIRE)) {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarm, RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode(),
                        dialogListener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarm);
            }
        } else {
            if (showCancelAlarmDialog) {
                Dialog dialog = new CancelAlarmDialog(this, alarm, RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode(),
                        dialogListener);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                onSendAlarm(alarm);
            }
        }
    }

    /**
     * Creates the countdown dialog, keeps it in timerDialog for the receiver and shows it, not
     * dismissable by touch or back. Finishing it sends the delayed SOS.
     */
    public void onStartTimerAlarm() {
        timerDialog = new CancelTimerAlarmDialog(this, new DialogListener() {
            @Override
            public void onFinished(Object data) {
                onSendSosTimerAlarm(data);
            }
        });
        timerDialog.setCanceledOnTouchOutside(false);
        timerDialog.setCancelable(false);
        timerDialog.show();
    }

    /**
     * The argument is not read. The alarm is always SOS_TIMER, with the delayed code and its
     * restoration code.
     */
    public void onSendSosTimerAlarm(Object data) {
        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", getCode(Constants.SOS_TIMER));
        intent.putExtra("cancelCode", getCancelCode(Constants.SOS_TIMER));
        intent.putExtra("alarm", Constants.SOS_TIMER);
        startActivity(intent);
    }

    /**
     * data must be the alarm name String. The code and cancel code are looked up by that name and
     * passed with it to MapAlarmsActivity.
     */
    public void onSendAlarm(Object data) {
        String alarmCode = (String) data;
        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", getCode(alarmCode));
        intent.putExtra("cancelCode", getCancelCode(alarmCode));
        intent.putExtra("alarm", alarmCode);
        startActivity(intent);
    }

    /**
     * Maps an alarm name to its send code. Any name that is not SOS, SOS_TIMER or FIRE falls
     * through to the assistance code.
     */
    private String getCode(String data) {
        String alarmCode;

        if (data.equals(Constants.SOS)) {
            alarmCode = RenvaTroApplication.getAppConfigData().getSosAlarmCode();
        } else if (data.equals(Constants.SOS_TIMER)) {
            alarmCode = RenvaTroApplication.getAppConfigData().getSosDelayedCode();
        } else if (data.equals(Constants.FIRE)) {
            alarmCode = RenvaTroApplication.getAppConfigData().getFireAlarmCode();
        } else {
            alarmCode = RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode();
        }
        return alarmCode;
    }

    /**
     * Same mapping as getCode, for cancel codes. SOS_TIMER uses the delayed restoration code.
     */
    private String getCancelCode(String data) {
        String cancelAlarmCode;

        if (data.equals(Constants.SOS)) {
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getSosCancelAlarmCode();
        } else if (data.equals(Constants.SOS_TIMER)) {
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode();
        } else if (data.equals(Constants.FIRE)) {
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getFireCancelAlarmCode();
        } else {
            cancelAlarmCode = RenvaTroApplication.getAppConfigData().getAssistanceCancelAlarmCode();
        }
        return cancelAlarmCode;
    }

    // Función para determinar si la versión aun no ha caducado
    public void caducidad() {
        try {
            String sDate = "20140207";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date date = formatter.parse(sDate);
            Date fechaActual = new Date();
            if (fechaActual.after(date)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.expired_version);
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog aler = builder.create();
                aler.show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * removeUpdates needs a location permission, so without either one the method returns and
     * updates keep coming. With a permission, the first fix stops them.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    private void processLogin(LoginResponse loginResponse) {
        String readerIp = RenvaTroApplication.getAppConfigData().getReaderIp();
        String trimReader = (readerIp != null) ? readerIp.substring(readerIp.length() - 6) : null;
        String portReader = RenvaTroApplication.getAppConfigData().getReaderPort();

        // No account: the failure is logged, geofences and app data are cleared, and a modal
        // dialog's accept sends the NAK broadcast.
        if (loginResponse.getSmartPanic() == null) {
            ReadWriteLog log = new ReadWriteLog();
            log.writeOnLog(getResources().getString(R.string.no_account));
            Toast.makeText(HomeActivity.this, getResources().getString(R.string.no_account),
                    Toast.LENGTH_LONG).show();
            unregisterGeofences();
            RenvaTroApplication.getAppContext().clearData();
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(R.string.nak_message);
            builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("com.renvatro.android.myalomra.NAK_BROADCAST");
                    sendBroadcast(intent);
                }
            });
            try {
                AlertDialog alerta = builder.create();
                alerta.setCanceledOnTouchOutside(false);
                alerta.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            if (trimReader == null || trimReader.contains(":") || readerIp.contains("null")) {
                Toast.makeText(HomeActivity.this, getResources().getString(R.string.login_error),
                        Toast.LENGTH_LONG).show();
            } else {
                // downloadAppImages calls back onDownloadImageFinished, which redraws the
                // background and the drawer logo.
                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
                // DOWNLOAD LOGO AND SET IMAGE IN MENU //
                RenvaTroApplication.getAppContext().downloadAppImages(HomeActivity.this);
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                String finalAgrement = loginResponse.getConfig().getAGREEMENT();
                ReadWriteLog log = new ReadWriteLog();
                log.logGoogleApiKey(RenvaTroApplication.getAppConfigData().getGoogleKey());

                // These use cases get no listener, so they do not advance the serviceToLoad chain.
                new GetMailSenderUseCase().execute(null);
                new GetModulesUseCase().execute(null);
                new GetGeofencesUseCase().getGeofences(null);

                checkConfigurationChanges();
                checkLicense(finalAgrement);
                checkServerConfiguration(new IpPortModel(readerIp, portReader),
                        new IpPortModel(RenvaTroApplication.getAppServerData().getIp(),
                                String.valueOf(RenvaTroApplication.getAppServerData().getPort())));
            }
        }
    }

    /**
     * When the reader address and the stored server address have equal string forms, nothing
     * happens. Otherwise the reader address is tested as a new server.
     */
    private void checkServerConfiguration(IpPortModel oldServer, IpPortModel newServer) {
        if (oldServer.toString().equals(newServer.toString())) {
            return;
        }
        callTestIpPortCall(oldServer);
    }

    /**
     * Logs in against the candidate address with the stored name and phone. It switches only when
     * the response has an account, a config and a non-empty operator name and phone, then replaces
     * the stored ip and port and restarts the network services. Errors are ignored, so the current
     * server stays.
     */
    private void callTestIpPortCall(final IpPortModel ipPortModel) {
        DisposableObserver<LoginResponse> loginResponseDisposableObserver =
                new DisposableObserver<LoginResponse>() {
                    @Override
                    public void onNext(LoginResponse loginResponse) {

                        if (loginResponse.getSmartPanic() == null || loginResponse.getConfig() == null) {
                            return;
                        }

                        String operatorName = loginResponse.getSmartPanic().getNombre();
                        String operatorPhone = loginResponse.getSmartPanic().getTelefono();

                        if (operatorName == null || operatorName.isEmpty() || operatorPhone == null ||
                                operatorPhone.isEmpty()) {
                            return;
                        }

                        RenvaTroApplication.getAppContext().clearIpPort();
                        RenvaTroApplication.getAppContext().setIpPort(ipPortModel.getDomain(),
                                ipPortModel.getPort(),
                                operatorName,
                                operatorPhone);
                        ServiceGenerator.restartServices();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                };

        TestIpPortUseCase useCase = new TestIpPortUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), ipPortModel.getDomain(),
                ipPortModel.getPort());
        useCase.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(),
                RenvaTroApplication.getAppServerData().getPhone()));
        useCase.execute(loginResponseDisposableObserver);
    }


    /**
     * A match between the accepted license version and the configured one renews the check time,
     * which postpones the next forced login for six hours. Otherwise the overlay is shown with the
     * agreement text. runOnUiThread lets this run from any thread.
     */
    private void checkLicense(String finalAgreement) {
        Log.d(TAG, "Controlando licencia");
        if (FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted().equals(RenvaTroApplication.getAppConfigData().getLicenseVersion())) {
            RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
        } else {
            Log.d(TAG, "Licencia cambió, aceptar nueva");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView tvTerms = (TextView) findViewById(R.id.tvLicense);
                    tvTerms.setText(finalAgreement);
                    findViewById(R.id.rlTerms).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * OK stores the current license version and time and hides the overlay. Cancel opens a
     * confirmation, "yes" sends the decline, and "no" closes the confirmation and leaves the
     * overlay open.
     */
    private void setTermsListeners() {
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
                findViewById(R.id.rlTerms).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendDecline();
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.llAlertLicense).setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Shows a progress view and sends a TERMS_DECLINED event packet through queueId, with the
     * device IMEI and battery level. Sent or failed, it hides the progress and runs restartApp. An
     * SMS fallback from the sender is queued in the application's SMS queue.
     */
    private void sendDecline() {
        int packetid = RenvaTroApplication.getAppContext().getPacketid();

        findViewById(R.id.llProgress).setVisibility(View.VISIBLE);

        EventPacket eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendFailed(String deviceIMEI, long packetId) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSendComplete(String deviceIMEI, long packetId, String message) {
                findViewById(R.id.llProgress).setVisibility(View.GONE);
                restartApp();
            }

            @Override
            public void onSendProgress(int percent) {

            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, new Date().getTime(), Constants.TERMS_DECLINED, packetid, 0, "CLNA", ToolBox.getDeviceImei(this), "0", "0", "0",
                "NULL", Math.round(ToolBox.getBatteryLevel(this)), 0, "", "", "", "", "", "V");

        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }

    /**
     * Clears app data and the first-configuration preferences, then sends the NAK broadcast.
     */
    private void restartApp() {
        RenvaTroApplication.getAppContext().clearData();
        FirstConfigSharedPreferenceRepository.clear();
        Intent intent = new Intent("com.renvatro.android.myalomra.NAK_BROADCAST");
        sendBroadcast(intent);
    }


    /**
     * Image download callback: redraws the background and the drawer logo with the downloaded
     * bitmaps.
     */
    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
        setDrawerLogo();
    }

    /**
     * Refills list with drawer options from mHomeDataEntity's mode values. Example: the accounts
     * entry's last flag is true only when getModoVecinalEnabled() is 0 and getModoFuncMisCuentas()
     * is not 0. The here-I-am and polls entries appear only when their modes are 1.
     */
    private void updateAdapterList() {

        // The existing list is reused and cleared, so the object the adapter holds keeps its
        // identity until loadDrawerList replaces it.
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        list.add(new MainMenuOption(0, R.string.my_alarms, R.drawable.icon_alarmas, false,
                mHomeDataEntity.getModoFuncMisAlarmas() == 1,
                !(mHomeDataEntity.areHomeAlarmBtnsAllDisabled() || mHomeDataEntity.getModoFuncMisAlarmas() == 0)));

        list.add(new MainMenuOption(1, R.string.accounts, R.drawable.icon_cuentas, false,
                mHomeDataEntity.getModoFuncMisCuentas() == 1,
                (mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisCuentas() != 0)));

        list.add(new MainMenuOption(6, R.string.my_vehicles, R.drawable.icon_moviles, false,
                mHomeDataEntity.getModoFuncMisMoviles() == 1,
                (mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisMoviles() != 0)));

        list.add(new MainMenuOption(4, R.string.my_group, R.drawable.icon_grupos, false,
                mHomeDataEntity.getModoFuncMiGrupo() == 1,
                (mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMiGrupo() != 0)));

        list.add(new MainMenuOption(8, R.string.alerts, R.drawable.icon_alertas, false, true,
                mHomeDataEntity.getModoBtnExtras() == 1 || mHomeDataEntity.getModoVecinalEnabled() == 1));
        list.add(new MainMenuOption(2, R.string.videos_android, R.drawable.icon_camaras, false,
                mHomeDataEntity.getModoFuncMisCamaras() == 1,
                (mHomeDataEntity.getModoVecinalEnabled() == 0 && mHomeDataEntity.getModoFuncMisCamaras() != 0)));

        list.add(new MainMenuOption(7, R.string.my_messages, R.drawable.icon_messages, true,
                mHomeDataEntity.getModoBtnMisMensajes() == 1,
                mHomeDataEntity.getModoBtnMisMensajes() != 0));

        // The here-I-am option exists only when getGroupEnabledUsed() is 1.
        if (mHomeDataEntity.getGroupEnabledUsed() == 1) {
            list.add(new MainMenuOption(9, R.string.here_i_am, R.drawable.ic_estoy_aqui, false,
                    mHomeDataEntity.getBtnHomeEstoyAquiVisible() == 1, true));
        }
        if (mHomeDataEntity.getModoBtnEncuestas() == 1) {

            if (RenvaTroApplication.getAppGlobalData().getPollsEntity() != null) {
                encuestasPendientes = RenvaTroApplication.getAppGlobalData().getPollsEntity().getTotal();
                Log.d(TAG, "Encuestas pendientes: " + encuestasPendientes);
            }

            // No pending polls gives the plain entry. Otherwise the badge text is the count capped
            // at two digits: 7 shows "7", 150 shows "99".
            if (encuestasPendientes < 1) {
                list.add(new MainMenuOption(10, R.string.encuestas, R.drawable.ic_polls, true,
                        mHomeDataEntity.getModoBtnEncuestas() == 1, true));
            } else {
                String badge = encuestasPendientes > 99 ? "99" : String.valueOf(encuestasPendientes);
                list.add(new MainMenuOption(10, R.string.encuestas, R.drawable.ic_polls, true,
                        mHomeDataEntity.getModoBtnEncuestas() == 1, badge));
            }
        }
        list.add(new MainMenuOption(5, R.string.my_contacts, R.drawable.icon_contactos, true, true,
                mHomeDataEntity.getBtnMenuMisContactos() == 1));
        // The settings entry's fourth argument is true only when getBtnMenuMisContactos() is 0.
        list.add(new MainMenuOption(3, R.string.settings, R.drawable.icon_config, mHomeDataEntity.getBtnMenuMisContactos() == 0,
                true, true));
    }

    /**
     * Builds the drawer list, sorts it by the configured order and attaches a new adapter each
     * time it is called. Tab options (ids 0, 1, 6, 4, 2, 8) switch the pager by tab icon, and a
     * mode value of 2 leaves the click without effect. The other ids open activities.
     */
    private void loadDrawerList() {

        updateAdapterList();
        // Sorting returns the list the adapter is given, which replaces the field's reference.
        list = mHomeDataEntity.getAppConfigData().sortMenuOptionList(list);

        mDrawerListView = findViewById(R.id.menuList);
        adapter = new HomeDrawerAdapter(list, this, new HomeDrawerAdapter.OnMenuOptionSelectedListener() {
            @Override
            public void onMenuOptionSelected(MainMenuOption option) {
                int id = option.getId();

                if (id == 0) {
                    if (mHomeDataEntity.getModoFuncMisAlarmas() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_alarmas));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 1) {
                    if (mHomeDataEntity.getModoFuncMisCuentas() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_cuentas));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 6) {
                    if (mHomeDataEntity.getModoFuncMisMoviles() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_moviles));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 4) {
                    if (mHomeDataEntity.getModoFuncMiGrupo() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_grupo));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 2) {
                    if (mHomeDataEntity.getModoFuncMisCamaras() != 2) {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_camaras));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 8) {
                    // When the extras button mode is not 1 and the neighbourhood mode is not 0,
                    // option 8 opens the accounts tab if the home buttons are enabled and the
                    // alarms tab if not. In every other case it opens the alerts tab.
                    if (mHomeDataEntity.getModoBtnExtras() != 1 && mHomeDataEntity.getModoVecinalEnabled() != 0) {
                        if (RenvaTroApplication.getAppContext().isHomeButtonsEnabled()) {
                            viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_cuentas));
                        } else {
                            viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_alarmas));
                        }
                    } else {
                        viewPager.setCurrentItem(pagerAdapter.getPageIndex(R.drawable.home_tab_alerts));
                    }
                    drawerLayout.closeDrawer(navigationView);
                }

                // A second if-chain for options that open activities. Settings is behind a PIN
                // when one is stored and getPinConfiguration() is 1.
                if (id == 3) {
                    drawerLayout.closeDrawer(navigationView);
                    if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                            && RenvaTroApplication.getAppContext().getPinConfiguration() == 1) {
                        DialogListener listener = new DialogListener() {
                            @Override
                            public void onFinished(Object data) {
                                startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                            }
                        };
                        new PinDialog(HomeActivity.this, listener).show();
                    } else {
                        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
                    }
                } else if (id == 5) {
                    drawerLayout.closeDrawer(navigationView);
                    startActivity(new Intent(HomeActivity.this, ContactosActivity.class));
                } else if (id == 7) {
                    if (mHomeDataEntity.getModoBtnMisMensajes() != 2) {

                        startActivity(new Intent(HomeActivity.this, InboxActivity.class));
                        drawerLayout.closeDrawer(navigationView);
                    }
                } else if (id == 9) {
                    startActivity(new Intent(HomeActivity.this, EventosEstoyAquiActivity.class));
                    drawerLayout.closeDrawer(navigationView);
                } else if (id == 10) {
                    startActivity(new Intent(HomeActivity.this, PollsActivity.class));
                    drawerLayout.closeDrawer(navigationView);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDrawerListView.setNestedScrollingEnabled(false);
        mDrawerListView.setLayoutManager(linearLayoutManager);
        mDrawerListView.setAdapter(adapter);
    }

    /**
     * Uses the same code and PIN gate as startSosAlarm, but then shows the mode dialog, kept in
     * the field for the countdown and address flows.
     */
    @Override
    public void startOnMyWayAlarm() {
        if (RenvaTroApplication.getAppConfigData().getSosAlarmCode() != null) {
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                    && RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1) {
                new PinDialog(this, new DialogListener() {
                    @Override
                    public void onFinished(Object data) {
                        onMyWayModeDialog = new OnMyWayModeDialog(HomeActivity.this, null);
                        onMyWayModeDialog.show();
                    }
                }).show();
            } else {
                onMyWayModeDialog = new OnMyWayModeDialog(this, null);
                onMyWayModeDialog.show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void startWebView(AlarmaModel model) {
        // ShowWebViewActivity gets the alarm's URL and a fixed origin tag.
        Intent intent = new Intent(this, ShowWebViewActivity.class);
        intent.putExtra("from_activity", "act_my_alarms");
        intent.putExtra("EXTRA_URL", model.getUrl());
        startActivity(intent);
    }

    /**
     * Without the CALL_PHONE permission the method returns and nothing happens. With it,
     * ACTION_CALL dials the alarm's number directly, and a missing dialer is only logged.
     */
    @Override
    public void startCall(AlarmaModel model) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + model.getTelephone()));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("Calling a Phone Number", "Call failed", activityException);
        }
    }

    /**
     * Passes the alarm model's text, icon URL, code, color and icon resource to
     * AlertaComposeActivity under the "My alarms" title.
     */
    @Override
    public void startOneTimeAlarm(AlarmaModel model) {

        Intent intent = new Intent(this, AlertaComposeActivity.class);
        intent.putExtra("EXTRA_NAME", model.getText());
        intent.putExtra("EXTRA_ICON", model.getImageUrl());
        intent.putExtra("EXTRA_TYPE_ICON", AlertaComposeActivity.TYPE_ICON_URL);
        intent.putExtra("EXTRA_ALERT_CODE", model.getCode());
        intent.putExtra("EXTRA_COLOR", model.getColor());
        intent.putExtra("EXTRA_TITLE", getString(R.string.my_alarms));
        intent.putExtra("EXTRA_ICON_RESOURCE", model.getResource());
        startActivity(intent);
    }

    /**
     * FragmentHolderActivity gets the requested id under EXTRA_ACTIVITY_ID.
     */
    @Override
    public void switchToActivity(int activityToSwitch) {
        Intent intent = new Intent(this, FragmentHolderActivity.class);
        intent.putExtra("EXTRA_ACTIVITY_ID", activityToSwitch);
        startActivity(intent);
    }

    /**
     * Logs the tap, then starts the camera only when some app can handle image capture; otherwise
     * nothing is launched. From API 23 the file goes out as a FileProvider content URI, and on
     * older versions as a file URI. The camera writes to file, and onActivityResult sends it.
     */
    public void requestOnMyWayCamera() {
        String date = ToolBox.getLogDateString();
        ReadWriteLog log = new ReadWriteLog();
        log.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "CLICK TAKE PICTURE",
                RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        Intent takeImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(takeImage, PackageManager.MATCH_DEFAULT_ONLY);
        // createImageFile must run first, because it sets file and the paths the result handler
        // and sendImage read.
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            createImageFile();
            Uri uriForImage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uriForImage = FileProvider.getUriForFile(HomeActivity.this, "com.renvatro.android.myalomra.provider", file);
            }else {
                uriForImage = Uri.fromFile(file);
            }
            takeImage.putExtra(MediaStore.EXTRA_OUTPUT, uriForImage);
            startActivityForResult(takeImage, CAMERA_REQUEST);
        }
    }

    /**
     * GalleryActivity returns the chosen path under "PATH", which onActivityResult copies into the
     * app folder.
     */
    public void requestOnMyWayGallery() {
        Intent intentGallery = new Intent(this, GalleryActivity.class);
        startActivityForResult(intentGallery, GALLERY_REQUEST);
    }

    /**
     * Makes a SmartPanics folder on external storage (one level only) and names the file
     * "<IMEI>_<yyyyMMdd_HHmmss>.jpg". photoPath gets the full path, and simplePhotoPath only the
     * timestamp.
     */
    private void createImageFile() {
        String filePath = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File dir = new File(filePath);
        if (!dir.exists())
            dir.mkdir();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
        String timeStamp = sdf.format(new Date());
        String pre = ToolBox.getDeviceImei(this) + "_";
        file = new File(dir, pre + timeStamp + ".jpg");
        photoPath = file.getAbsolutePath();
        simplePhotoPath = timeStamp;
    }

    /**
     * Copies the picked image into a new file from createImageFile, logs the selection and sends
     * it. Any I/O exception goes up to onActivityResult, which logs a read failure and shows a
     * toast.
     */
    private void copyImageInAppFolder(String imagePath) throws Exception {

        createImageFile();
        FileInputStream inStream = new FileInputStream(new File(imagePath));
        FileOutputStream outStream = new FileOutputStream(file);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        // Copies the whole source size with one channel transfer into the new file.
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
        String date = ToolBox.getLogDateString();
        ReadWriteLog readWriteLog = new ReadWriteLog();
        readWriteLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                "GALLERY PICTURE SELECTED: " + imagePath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
        sendImage();
    }

    /**
     * Resizes file in place. On success it broadcasts the on-my-way service action with both
     * paths. On failure it logs the error and shows a toast, so no broadcast goes out.
     */
    private void sendImage() {
        if (ImageResizer.resize(file)) {
            Intent intent = new Intent("com.renvatro.android.myalomra.service.impl.OnMyWayService");
            intent.putExtra("EVENT", "SEND_IMAGE");
            intent.putExtra("PHOTO_PATH", photoPath);
            intent.putExtra("SIMPLE_PHOTO_PATH", simplePhotoPath);
            sendBroadcast(intent);
        } else {
            String date = ToolBox.getLogDateString();
            ReadWriteLog readWriteLog = new ReadWriteLog();
            readWriteLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                    "ERROR PROCESSING PICTURE: " + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
            Toast.makeText(HomeActivity.this,
                    getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The three request checks are separate ifs, and each acts only on RESULT_OK. The camera
     * branch relies on photoPath from createImageFile or from restored state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                String date = ToolBox.getLogDateString();
                ReadWriteLog readWriteLog = new ReadWriteLog();
                readWriteLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14), "PICTURE TAKEN: "
                        + photoPath, RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
                sendImage();
            }
        }
        // The picked address geometry goes to the open mode dialog. If no dialog is open, the
        // result is ignored.
        if (requestCode == OnMyWayModeDialog.SEARCH_ADDRESS_REQUEST && resultCode == RESULT_OK && onMyWayModeDialog != null) {
            ((OnMyWayModeDialog) onMyWayModeDialog).setDestination(data.getStringExtra(SearchAddressActivity.GEOMETRY));
        }
        if (requestCode == GALLERY_REQUEST) {
            if (resultCode == RESULT_OK) {
                try {
                    copyImageInAppFolder(data.getStringExtra("PATH"));
                } catch (Exception e) {
                    e.printStackTrace();
                    String date = ToolBox.getLogDateString();
                    ReadWriteLog readWriteLog = new ReadWriteLog();
                    readWriteLog.writeOnLog(Constants.SOS_TIMER, date.substring(0, 8), date.substring(8, 14),
                            "GALLERY PICTURE: READ FAILED", RenvaTroApplication.getAppContext().getSosDelayedSendImageCode(), "");
                    Toast.makeText(getApplicationContext(), getText(R.string.open_image_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Base-class callback for configuration updates, routed to the same restart check.
     */
    @Override
    public void onConfigurationUpdated() {
        checkConfigurationChanges();
    }

    /**
     * Runs only when a server ip is stored. On success with an account it stores the response,
     * starts the serviceToLoad chain, fires the listener-less use cases and checks configuration
     * and license. Both outcomes then pass the same response to processLogin. On error it logs the
     * cause and shows a login error.
     */
    protected void tryLogin(final boolean shouldFinishInput) {
        if (RenvaTroApplication.getAppServerData().getIp() != null) {

            DisposableObserver<LoginResponse> loginResponseDisposableObserver =
                    new DisposableObserver<LoginResponse>() {
                        @Override
                        public void onNext(final LoginResponse loginResponse) {
                            // loading comes from the base class. It is hidden on every outcome.
                            if (loading != null) loading.hide();
                            if (loginResponse.getSmartPanic() == null) {
                                ReadWriteLog log = new ReadWriteLog();
                                log.writeOnLog(getResources().getString(R.string.no_account));
                                Toast.makeText(HomeActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                                unregisterGeofences();
                                RenvaTroApplication.getAppContext().clearData();
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setMessage(R.string.nak_message);
                                builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent("com.renvatro.android.myalomra.NAK_BROADCAST");
                                        sendBroadcast(intent);
                                    }
                                });
                                try {
                                    AlertDialog alerta = builder.create();
                                    alerta.setCanceledOnTouchOutside(false);
                                    alerta.show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
                                // DOWNLOAD LOGO AND SET IMAGE IN MENU //
                                RenvaTroApplication.getAppContext().downloadAppImages(HomeActivity.this);
                                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                                String finalAgrement = loginResponse.getConfig().getAGREEMENT();
                                ReadWriteLog log = new ReadWriteLog();
                                log.logGoogleApiKey(RenvaTroApplication.getAppConfigData().getGoogleKey());

                                // Starts the sequential chain with the first id. Each step reports
                                // through onSuccess or onError, which request the next one.
                                getNextData(serviceToLoad[0]);

                                new GetMailSenderUseCase().execute(null);
                                new GetModulesUseCase().execute(null);
                                new GetGeofencesUseCase().getGeofences(null);
                                RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                                checkConfigurationChanges();
                                checkLicense(finalAgrement);
                            }
                            // processLogin handles the same response again: it repeats the
                            // no-account handling, or checks the reader address before storing and
                            // comparing servers.
                            processLogin(loginResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (loading != null) loading.hide();
                            String cause;
                            try {
                                cause = e.getMessage();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                cause = "null";
                            }
                            ReadWriteLog log = new ReadWriteLog();
                            log.writeOnLog("Unable to connect to the server, contact your provider. " + cause);
                            Toast.makeText(HomeActivity.this, getResources().getString(R.string.login_error),
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    };

            LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            loginUseCase.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone()));
            loginUseCase.execute(loginResponseDisposableObserver);
        }
    }

    /**
     * Runs on the main thread and only between onStart and onStop, while the EventBus registration
     * is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckConfigurationChangeEvent(CheckConfigurationChangeEvent event) {
        checkConfigurationChanges();
    }

    /**
     * Starts one step of the post-login chain. Ids 1–3 pass this activity as the listener, so they
     * call back into onSuccess or onError. Id 5 loads polls without a callback, and any other id
     * starts nothing, so the chain stops there.
     */
    public void getNextData(int serviceId) {
        switch (serviceId) {
            case 1:
                new GetModulesUseCase().execute(HomeActivity.this);
                Log.d(TAG, "Loading Modules");
                break;
            case 2:
                new GetMailSenderUseCase().execute(HomeActivity.this);
                Log.d(TAG, "Loading Mails");
                break;
            case 3:
                new GetGeofencesUseCase().getGeofences(HomeActivity.this);
                Log.d(TAG, "Loading Geofences");
                break;
            case 5:
                Log.d(TAG, "Loading Polls");
                loadEncuestas();
                break;
        }
    }

    /**
     * Marks modules, mails or geofences as loaded in the global data, then moves on whatever the
     * id.
     */
    @Override
    public void onSuccess(int serviceId) {

        switch (serviceId) {
            case 1:
                RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
                break;
            case 2:
                RenvaTroApplication.getAppGlobalData().setMailsLoaded(true);
                break;
            case 3:
                RenvaTroApplication.getAppGlobalData().setGeofencesLoaded(true);
                break;
        }
        calculateNextService();
    }

    /**
     * A failed step still advances, so one error does not stall the rest of the chain.
     */
    @Override
    public void onError() {
        calculateNextService();
    }

    /**
     * Example: modules succeed, servicesLoaded becomes 1 and mails (id 2) load. After geofences it
     * becomes 3, which requests polls (id 5). At 4 it equals the array length and nothing more is
     * requested.
     */
    private void calculateNextService() {
        servicesLoaded++;

        if (servicesLoaded < serviceToLoad.length) {
            getNextData(serviceToLoad[servicesLoaded]);
        }
    }

    /**
     * Asks for this device's polls with state "0". A result stores the entity and rebuilds both
     * the drawer, for the badge, and the tabs. Completion or error schedules the poll alarm, which
     * scheduleAlarm does at most once.
     */
    private void loadEncuestas() {
        Log.d(TAG, "Load Encuestas");
        GetPollsUseCase getPollsUseCase = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        HashMap<String, String> params = new HashMap<>();
        params.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        params.put("enr_estado", "0");
        getPollsUseCase.setFilters(params);

        getPollsUseCase.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(PollsEntity pollsEntity) {
                RenvaTroApplication.getAppGlobalData().setPollsEntity(pollsEntity);
                loadDrawerList();
                setupTabs();
            }

            @Override
            public void onError(Throwable e) {
                scheduleAlarm();
            }

            @Override
            public void onComplete() {
                scheduleAlarm();
            }
        });
    }

    /**
     * Schedules POLL_ALARM_BROADCAST half an hour from now, then about every half hour (inexact).
     * The null check keeps repeat calls from scheduling it again for this activity instance, and
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent.
     */
    public void scheduleAlarm() {
        if (alarmManager == null) {
            alarmIntent = PendingIntent.getBroadcast(this, REQCOD_ENCUESTA, new Intent(POLL_ALARM_BROADCAST),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Polls are checked every 30 minutes
            long firstMillis = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR;

            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
        }
    }

    /**
     * True only between onCreate and the end of the first onResume that follows it.
     */
    public static boolean isHomeCreated() {
        return isAppCreated;
    }

}
