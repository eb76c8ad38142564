/*
 * Builds and sends one alert event: it reads the alert's details from the launching intent, shows
 * an osmdroid map whose pin follows location updates or the user's taps, and lets the user attach
 * photos, gallery images, held-to-record videos and voice notes, plus a typed message. Each
 * attachment is uploaded on its own through the file queue created in onCreate, and only after
 * that upload succeeds is its short timestamp name added to photoPaths, videoPaths or voicePaths.
 * send() joins those lists with "/" into an EventPacket posted on the separate event queue. When
 * isEstoyAqui is set, a successful send goes on to getGroupData and enviarNotificaciones, which
 * push a notice to the other group members before closing. A broadcast receiver can also text the
 * user's contacts, and three weakly held handlers carry timer and startup work back onto the main
 * thread.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.gallery.GalleryActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.videorecord.RecordVideoActivity;
import com.renvatro.android.smartpanicsNG.features.view.IconButton;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.ImageResizer;
import com.renvatro.android.smartpanicsNG.utils.PhotoRotation;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements LocationManagerDelegate so that it can be handed to CustomLocationManager by
 * LocationHandler; new readings then arrive in locationManagerFinishedWithCoords.
 */
public class AlertaComposeActivity extends RenvaTroActivity implements LocationManagerDelegate {

    /**
     * Intent extra keys read once in onCreate; a caller that leaves one out gets null, false or
     * the default given there.
     */
    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_ICON = "EXTRA_ICON";
    public static final String EXTRA_ALERT_CODE = "EXTRA_ALERT_CODE";
    public static final String EXTRA_IS_ESTOY_AQUI = "EXTRA_IS_ESTOY_AQUI";
    private static final String PHOTO_PATH = "PHOTO_PATH";
    private static final String SIMPLE_PHOTO_PATH = "SIMPLE_PHOTO_PATH";

    private static final String VIDEO_PATH = "VIDEO_PATH";
    private static final String SIMPLE_VIDEO_PATH = "SIMPLE_VIDEO_PATH";
    static final String TAG = AlertaComposeActivity.class.getSimpleName();
    private static final String CANCEL_ENABLED = "FIRST_ALARM_SENT";
    private static final String PACKET_ID = "PACKET_ID";
    MediaRecorder mediaRecorder;
    protected AppCompatButton buttonVoiceMessage;
    String voiceMessagePath;
    String simpleVoiceMessagePath;
    /**
     * Voice notes shorter than this, measured from startRecordingTs to the actual stop, are
     * dropped with a hint instead of uploaded.
     */
    private static final int MIN_RECORDING_TIME = 3000; // Milliseconds
    /**
     * Short names of attachments whose upload succeeded; send() joins each list with "/", so
     * ["a","b"] becomes "a/b" and an empty list becomes an empty string.
     */
    private ArrayList<String> photoPaths;
    private ArrayList<String> videoPaths;
    private ArrayList<String> voicePaths;
    /**
     * Set when the first SMS broadcast is handled, so later broadcasts to this activity do not
     * start another round of texts.
     */
    private boolean smsToContactSent = false;
    private BroadcastReceiver sendSmsReceiver;
    private String smsAlarm;
    AppCompatButton buttonCamara;
    private String photoPath;

    private String simplePhotoPath;
    private File file;
    /**
     * Request codes used to tell results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1889;
    private static final int GALLERY_KITKAT_REQUEST = 1890;
    private static final int VIDEO_REQUEST = 1891;
    AppCompatButton buttonGallery;
    private String videoPath;
    private String simpleVideoPath;

    /**
     * Event queue, kept apart from photoQueueId so that cancelAllPackets on the file queue leaves
     * queued alert events in place.
     */
    long queueId;
    private String alertName;
    private IMapController mapController;
    private MapView oMapView;
    Overlay touchOverlay;
    Overlay pinOverlay;
    private ProgressBar progress;
    private LinearLayout progressStatusLayout;
    private TextView sendingImage;
    private TextView labelNoConnection;
    private EditText messageEditText;
    private AppCompatButton buttonVideo;
    private String icon;
    private String alertCode;
    private boolean isEstoyAqui;
    /**
     * Checked by the cancel button before cancelling a packet on queueId; every upload path and
     * restartFromFileUpload reset it to null.
     */
    private String filePacketId;
    long photoQueueId;
    private MediaPlayer player;
    private int iconResource = 0;
    /**
     * Last reported position kept as strings; the "0" defaults let checkGeoFlag() parse them
     * before any location update has arrived.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String accuracy = "0";
    private String method = "OFF";
    private float speed = 0;
    private float bearing = 0;

    private ArrayList<SmartPanic> lista;
    private ArrayList<String> listAllNotif;
    /**
     * Flag sent with the event, either "I" or "V"; checkGeoFlag re-evaluates it only while it is
     * "I", so once it turns "V" it stays "V" for this activity.
     */
    private String geoFlag = "I";
    /**
     * Cleared after the out-of-coverage dialog first appears, so it shows at most once per
     * activity.
     */
    private boolean showOutOfCoverageArea = true;
    /**
     * Point that send() reports; both location updates and single taps on the map overwrite it, so
     * the later of the two wins. It starts at 0,0.
     */
    GeoPoint location;
    private int typeIcon;
    private int color;
    private String title;
    private View root;
    private long startRecordingTs = 0L;

    ProgressDialog dialog;
    LinearLayout layoutRecording;
    TextView textRecording;

    /**
     * Seconds shown in the recording banner; RecordingTimeHandler adds one per timer tick.
     */
    long recordingTime;
    Timer timerRecordingTime;
    Timer timerDelayStopRecording;

    private Handler handler;
    private Handler handlerRecordingTime;
    private Handler handlerDelayStopRecording;
    private RelativeLayout mViewLoadingText;
    private TextView mTxtLoading;

    /**
     * Values of EXTRA_TYPE_ICON that choose how findAndInitViews loads the icon; a missing extra
     * defaults to TYPE_ICON_RESOURCE.
     */
    public static final int TYPE_ICON_URL = 200;
    public static final int TYPE_ICON_RESOURCE = 100;

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_COLOR = "EXTRA_COLOR";
    public static final String EXTRA_TYPE_ICON = "EXTRA_TYPE_ICON";
    public static final String EXTRA_ICON_RESOURCE = "EXTRA_ICON_RESOURCE";


    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double lon, Double lat, float accuracy, String method, float bearing, float speed) {
        this.latitude = lat.toString();
        this.longitude = lon.toString();
        // Accuracy is cast to int, which truncates toward zero, so 12.9 is stored as "12".
        this.accuracy = String.valueOf((int) accuracy);
        this.method = method;
        this.bearing = bearing;
        this.speed = speed;
        Log.i("TAG", new Date(System.currentTimeMillis()) + "Location updated with coords " + this.latitude + ", " + this.longitude);

        location = new GeoPoint(lat, lon);
        checkGeoFlag();
        dibujarPin(location);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_compose);
        Log.d(TAG, "onCreate");

        // The extras must be read before findAndInitViews, which relies on color, typeIcon, icon,
        // iconResource, title and isEstoyAqui to build the header.
        alertName = getIntent().getStringExtra(EXTRA_NAME);
        icon = getIntent().getStringExtra(EXTRA_ICON);
        alertCode = getIntent().getStringExtra(EXTRA_ALERT_CODE);
        isEstoyAqui = getIntent().getBooleanExtra(EXTRA_IS_ESTOY_AQUI, false);

        typeIcon = getIntent().getIntExtra(EXTRA_TYPE_ICON, TYPE_ICON_RESOURCE);
        color = getIntent().getIntExtra(EXTRA_COLOR, 0);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        iconResource = getIntent().getIntExtra(EXTRA_ICON_RESOURCE, 0);

        // Non-null starting point so that send() and dibujarPin have a value before the first
        // location update.
        location = new GeoPoint(0D, 0D);
        photoPaths = new ArrayList<>();
        videoPaths = new ArrayList<>();
        voicePaths = new ArrayList<>();

        this.findAndInitViews();
        setBackgroundImage();

        // Event queue whose sender posts to the alarm handler path with a timestamp parameter
        // appended.
        queueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        // The packet sequence restarts at 0 for each compose screen; send() reads it into the
        // event packet.
        RenvaTroApplication.getAppGlobalData().setPacketSeq(0);

        // Pre-encoded fallback that is used only if URLEncoder throws; with UTF-8 available the
        // call below produces the same text, the backslash becoming %5C.
        String photoUri = "sharedimages%5Cpostimages";
        try {
            photoUri = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }

        String uri = "/rest/upload/new?search=renvatroMiscFile&path=" + photoUri
                + Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Every photo, video and voice upload goes through this queue, which carries the user
        // token.
        photoQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(uri, token));

        // Location retrieval starts from a Handler message instead of directly, so it runs on a
        // later pass of the main looper, after onCreate has returned.
        this.handler = new LocationHandler(this);
        this.handler.sendEmptyMessage(0);
        // setMapView finishes during onCreate, before the handler message is processed, so
        // oMapView and mapController exist by the time the first location callback calls
        // dibujarPin.
        setMapView();
        setReceivers();
    }

    /**
     * Sets the map to zoom 20 within the range 2 to 22, adds touch handling so scrolling parents
     * do not take the map's drags, and installs the tap overlay that moves the pin.
     */
    private void setMapView() {
        oMapView = findViewById(R.id.fra_mov_mapview);
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        oMapView.getController().setZoom(20.0);
        oMapView.setMinZoomLevel(2.0);
        oMapView.setMaxZoomLevel(22.0);
        mapController = oMapView.getController();
        oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        // While a finger moves on the map the parent is told not to intercept, so a scrolling
        // container cannot take the drag; up or cancel hands interception back.
        oMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                }

                // Every event is also forwarded to the map's own handler so panning and zooming
                // keep working.
                return oMapView.onTouchEvent(event);
            }
        });
        touchOverlay = new MapEventsOverlay(this, new MapEventsReceiver() {

            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100L);
                location = p;
                if (location != null) {
                    dibujarPin(location);
                }
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                // Long presses are not handled by the overlay.
                return false;
            }
        });
        // At first only the tap overlay is present; dibujarPin later rebuilds the list as the tap
        // overlay plus one pin.
        List<Overlay> overlays = oMapView.getOverlays();
        overlays.clear();
        overlays.add(touchOverlay);
    }

    private void setReceivers() {
        // The broadcast carries an alarm text and the coordinates as strings; they re-run the
        // geofence check before any SMS is built.
        sendSmsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                smsAlarm = intent.getStringExtra("alarm");
                String latitude = intent.getStringExtra("latitude");
                String longitude = intent.getStringExtra("longitude");
                float accuracy = intent.getFloatExtra("accuracy", 0);
                checkGeoFlag(Double.valueOf(latitude), Double.valueOf(longitude), accuracy);
                // smsToContactSent lets only the first broadcast with SMS backup set to 1 start a
                // round, and none that another screen already answered RESULT_OK (it texted them).
                if (getResultCode() != RESULT_OK && RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 1 && !smsToContactSent) {
                    smsToContactSent = true;
                    setResultCode(RESULT_OK);
                    AlarmUtils.sendSmsToContacts(AlertaComposeActivity.this, smsAlarm, latitude, longitude);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvatro.android.myalomra.service.impl.SendSmsContacts");
        // Registered as not exported, so only broadcasts sent from inside this app reach it;
        // onDestroy removes it.
        ContextCompat.registerReceiver(this, sendSmsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setReceivers.
        unregisterReceiver(sendSmsReceiver);
    }

    @Override
    protected void findAndInitViews() {
        IconButton iconView = findViewById(R.id.alerta_icon);
        TextView nameView = findViewById(R.id.alerta_name);
        mViewLoadingText = findViewById(R.id.view_loading_text);
        mTxtLoading = findViewById(R.id.view_loading_text_txt);
        final TextView titleTextView = findViewById(R.id.text_title);
        LinearLayout iconLayout = findViewById(R.id.iconView);
        this.root = findViewById(R.id.vieContentPage);

        // A color of 0 means no EXTRA_COLOR was given, so the layout keeps its own background.
        if (this.color != 0)
            iconLayout.setBackgroundColor(this.color);

        // The isEstoyAqui variant shows a fixed icon, hides the name and uses the configured
        // button name as the title, falling back to alertName when that name is empty.
        if (isEstoyAqui) {
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.alarm_estoy_aqui));
            nameView.setVisibility(View.INVISIBLE);
            if (RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre().equals("")) {
                titleTextView.setText(alertName);
            } else {
                titleTextView.setText(RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre());
            }
        } else {
            // The resource type passes the icon as a path. The URL type uses iconResource when the
            // string is empty and loads the URL otherwise; a null icon leaves the image unset.
            if (typeIcon == TYPE_ICON_RESOURCE) {
                iconView.setIconPath(icon);
            } else if (typeIcon == TYPE_ICON_URL) {
                if (icon != null) {
                    if (icon.isEmpty()) {
                        iconView.setImageResource(iconResource);
                    } else {
                        iconView.setIconUrl(icon);
                    }
                }
            }
            nameView.setText(alertName);
            titleTextView.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
        }
        // An EXTRA_TITLE that is present overrides both title choices made above.
        if (title != null) {
            titleTextView.setText(title);
        }

        iconView.setEnabled(false);

        Button sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        messageEditText = findViewById(R.id.messageEditText);

        sendingImage = findViewById(R.id.sendingImage);
        progress = findViewById(R.id.progressBar);
        progressStatusLayout = findViewById(R.id.progressStatus);

        buttonCamara = findViewById(R.id.buttonCamara);
        buttonCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The capture target is created before the intent is sent, so that photoPath and
                // file already point at the image when onActivityResult returns CAMERA_REQUEST.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                List<ResolveInfo> cameras = getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (cameras != null && cameras.size() > 0) {
                    //If you call startActivityForResult() using an intent that no app can handle, your app will crash.
                    // So as long as the result is not null, it's safe to use the intent.
                    createImageFile();
                    Uri fileUri;
                    // Below API 23 a plain file URI is passed; from API 23 a FileProvider content
                    // URI under the app's provider authority is passed instead.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                        fileUri = Uri.fromFile(file);
                    } else {
                        fileUri = FileProvider.getUriForFile(AlertaComposeActivity.this,
                                "com.renvatro.android.myalomra.provider", file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
            }
        });

        buttonVideo = findViewById(R.id.buttonVideo);
        // A short tap only animates and shows the keep-pressed hint through onTouchListener;
        // because that listener returns false, a long press still reaches the listener below and
        // starts recording.
        buttonVideo.setOnTouchListener(onTouchListener);
        buttonVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Sends the pause broadcast before recording; onActivityResult sends the restart
                // broadcast for every VIDEO_REQUEST result, whether it succeeded or not.
                pauseAudioIfNeeded();
                String path = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
                File directory = new File(path);
                if (!directory.exists()) {
                    directory.mkdir();
                }
                Locale locale = new Locale("en_US");
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new java.util.Date());
                // The full path names the file with the device value and a timestamp, but only
                // timestamp plus ".mp4" is reported in the event once the upload succeeds.
                videoPath = path + ToolBox.getDeviceImei(AlertaComposeActivity.this) + "_" + timeStamp + ".mp4";
                simpleVideoPath = timeStamp + ".mp4";
                file = new File(videoPath);
                Intent intent = new Intent(AlertaComposeActivity.this, RecordVideoActivity.class);
                intent.putExtra("PATH", videoPath);
                startActivityForResult(intent, VIDEO_REQUEST);

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        buttonGallery = findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertaComposeActivity.this, GalleryActivity.class);
                startActivityForResult(intent, GALLERY_REQUEST);
            }
        });

        buttonVoiceMessage = findViewById(R.id.buttonVoiceMessage);
        // Press and hold records a voice note. Down starts the recorder and the one-second timer;
        // up, cancel or outside ends it through userFinishedRecording, which disables the media
        // buttons until the upload or the short-clip check enables them again.
        buttonVoiceMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If the button is disabled, then don't do anything
                if (!buttonVoiceMessage.isEnabled()) {
                    return true;
                }

                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Masking removes the pointer-index bits, so the switch sees plain DOWN and UP
                // values even with a second finger down.
                final int MASKED_MOTION = event.getAction() & MotionEvent.ACTION_MASK;
                switch (MASKED_MOTION) {
                    case MotionEvent.ACTION_DOWN:
                        // Animation + vibration + start recording audio
                        v.setAnimation(AnimationUtils.loadAnimation(AlertaComposeActivity.this, R.anim.zoom_in_home));
                        vibrator.vibrate(200L);
                        v.setPressed(true);
                        // Reset before showRecordingTime so the banner starts at 0:00.
                        recordingTime = 0;
                        showRecordingTime();
                        layoutRecording.setVisibility(View.VISIBLE);
                        startRecordingVoiceMessage();
                        return true;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Animation + stop recording
                        v.setAnimation(AnimationUtils.loadAnimation(AlertaComposeActivity.this, R.anim.zoom_out_home));
                        userFinishedRecording();
                        return false;
                }
                return true;
            }
        });

        AppCompatButton buttonCancelImage = findViewById(R.id.cancelPhotoButton);
        // Cancels every upload on the file queue and any packet recorded in filePacketId on the
        // event queue, then returns the progress bar and buttons to idle.
        buttonCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancels the packets created per media feature (photo, video, audio)
                SendPacketService.getInstance().cancelAllPackets(photoQueueId);
                if (filePacketId != null) {
                    SendPacketService.getInstance().cancelPacket(filePacketId, queueId);
                }

                restartFromFileUpload();
            }
        });

        // Needs buttonCamara, buttonVideo and buttonGallery, which are found above.
        checkFeatures();

        layoutRecording = findViewById(R.id.layoutRecording);
        textRecording = findViewById(R.id.textRecording);
        // Created on the main thread, so timer tasks that run on Timer threads can post UI work
        // through them.
        handlerRecordingTime = new RecordingTimeHandler(this);
        handlerDelayStopRecording = new DelayStopRecordingHandler(this);
    }

    /**
     * Builds the event packet from the current fields and queues it. Attachments appear only as
     * the short names collected after successful uploads, so an upload still in progress is not
     * included.
     */
    private void send() {
        // The same packet id goes into the click log and into the event packet.
        int packetId = RenvaTroApplication.getAppContext().getPacketid();
        new ReadWriteLog().logClickAlarm("ALERT", alertName, String.valueOf(packetId));
        loading.show();
        String content = messageEditText.getText().toString();
        String imagePaths = TextUtils.join("/", photoPaths);
        String videoPaths = TextUtils.join("/", this.videoPaths);
        String audioPaths = TextUtils.join("/", voicePaths);

        // If there's a problem with the location value, default to 0 and continue sending the packet
        try {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
        } catch (Exception e) {
            latitude = "0";
            longitude = "0";
        }
        // Re-checks the geofence for the exact point being sent, which may be a tapped point
        // rather than the last location update.
        checkGeoFlag();

        Packet eventPacket = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
                // Not needed
            }

            @Override
            public void onSendComplete(String uri, long queueId, String data) {
                // In the isEstoyAqui case the loading indicator stays up while getGroupData runs,
                // and getGroupData hides it after parsing the response.
                if (isEstoyAqui) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.alert_ok_sent), Toast.LENGTH_LONG).show();
                    getGroupData();
                } else {
                    if (loading != null)
                        loading.hide();
                    closeOnFinish();
                }
            }

            @Override
            public void onSendFailed(String uri, long queueId) {
                if (loading != null)
                    loading.hide();
                Toast.makeText(AlertaComposeActivity.this, AlertaComposeActivity.this.getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                // The SMS texts and the number reported by the service are added to the
                // application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, new Date().getTime(), "ALERT", packetId, RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                alertCode, ToolBox.getDeviceImei(this), latitude, longitude, accuracy, method,
                Math.round(ToolBox.getBatteryLevel(this)), Math.round(bearing), "", audioPaths, imagePaths,
                content, videoPaths, geoFlag);

        eventPacket.setSendSmsOnFail(true);
        SendPacketService.getInstance().sendPacket(eventPacket, queueId);
    }

    /**
     * Evaluates the geofence only while the flag is still "I" and the dealer geofence has at least
     * three points; otherwise the flag becomes "V". With 0 to 2 points every call gives "V", and
     * once MapsUtils returns anything other than "I" later calls keep "V". The dialog appears the
     * first time the result is "I".
     */
    private void checkGeoFlag(double lat, double lon, float accuracy) {
        if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2) {
            geoFlag = MapsUtils.isValidLocation(lat, lon, accuracy);
        } else {
            geoFlag = "V";
        }

        if (geoFlag.equals("I") && showOutOfCoverageArea) {
            alertOutOfCoverage();
            showOutOfCoverageArea = false;
        }
    }

    /**
     * Shows an indefinite snackbar and dismisses it from a delayed post on the calling thread's
     * looper, e.g. after 1500 ms for the keep-pressed hint.
     */
    public void snackWithCustomTiming(View v, String content, int milliseconds) {
        final Snackbar mySnackbar = Snackbar.make(v, content, Snackbar.LENGTH_INDEFINITE);
        mySnackbar.show();
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mySnackbar.dismiss();
            }
        }, milliseconds);
    }

    /**
     * Parses the string fields, which hold numbers from either their "0" defaults or the stored
     * location values.
     */
    private void checkGeoFlag() {
        checkGeoFlag(Double.valueOf(latitude), Double.valueOf(longitude), Float.valueOf(accuracy));
    }

    /**
     * Not cancelable, so it closes only through its accept button.
     */
    private void alertOutOfCoverage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.my_alerts_out_of_coverage_area);
        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Overlay kept visible while push notifications are being posted.
     */
    public void showLoadingNotification() {
        mTxtLoading.setText(R.string.sending_notification_android);
        mViewLoadingText.setVisibility(View.VISIBLE);
    }

    public void hideLoadingNotification() {
        mViewLoadingText.setVisibility(View.GONE);
    }

    /**
     * action chooses what Retry repeats: 0 resends the payloads still pending, 1 fetches the group
     * data again. Cancel closes the screen with the sent toast, since the alert event has already
     * been accepted before either path runs. Nothing is shown once the activity is finishing.
     */
    public void showErrorDialog(final int action) {

        if (!isFinishing()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.error));
            builder.setMessage(getString(R.string.alert_notification_send_error_android));
            builder.setCancelable(true);
            builder.setIcon(R.drawable.ic_error_outline_black_36dp);

            builder.setPositiveButton(
                    getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (action) {
                                case 0:
                                    enviarNotificaciones();
                                    break;
                                case 1:
                                    getGroupData();
                                    break;
                            }
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            closeOnFinish();
                        }
                    });
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();

            // The buttons exist only after show(), so their text color is set afterwards.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.darkGrayRenvaTro));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkGrayRenvaTro));
        }

    }

    /**
     * Fetches up to 1000 account records filtered by the configured group and account ids, then
     * builds one push payload per enabled member that has a push token differing from this
     * device's. If nobody qualifies the activity just finishes; otherwise the payloads go to
     * enviarNotificaciones.
     */
    public void getGroupData() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port +
                "/rest/search/smartpaniccuenta?limit=1000" +
                "&filter=" +
                Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]");

        url += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("GRUPO", url);
        new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {
                // Not needed
            }

            @Override
            public void onRequestFinished(boolean success, String responseContent) {
                if (success) {
                    try {
                        // Both lists are rebuilt on every call, so a retry through
                        // showErrorDialog(1) starts from scratch.
                        lista = new ArrayList<>();
                        listAllNotif = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(responseContent);
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            SmartPanic member = new SmartPanic();
                            // A single record that fails to parse abandons the whole response and
                            // offers a retry.
                            if(!member.parseJson(jsonArray.getJSONObject(i))){
                                showErrorDialog(1);
                                return;
                            }
                            if (member.getGroupEnabled() == 1) {
                                RenvaTroApplication.getAppContext();
                                if (!RenvaTroApplication.getAppGlobalData().getPushToken().equals(member.getPushToken()) && member.getPushToken() != null && !member.getPushToken().equals("")) {
                                    lista.add(member);
                                    String notification;
                                    // Members of type "ANDROID" get a data-only payload carrying
                                    // the title and body; all others get the same action plus a
                                    // notification block with content_available, the default sound
                                    // and a badge of 0.
                                    if (member.getTipo().equals("ANDROID")) {
                                        notification = "{\"data\":{\"action\":\"EVENT_IM_HERE\", \"title\": \"" + getString(R.string.app_name) + "\",\"body\": \"" + getString(R.string.here_i_am) + " - " + RenvaTroApplication.getAppServerData().getName() + "\"},\"to\":\"" + member.getPushToken() + "\"}";
                                    } else {
                                        notification = "{\"data\":{\"action\":\"EVENT_IM_HERE\"},\"notification\":{\"content_available\":true,\"title\": \"" + getString(R.string.app_name) + "\",\"body\": \"" + getString(R.string.here_i_am) + " - " + RenvaTroApplication.getAppServerData().getName() + "\",\"sound\":\"default\",\"badge\":0},\"to\":\"" + member.getPushToken() + "\"}";
                                    }

                                    listAllNotif.add(notification);
                                }
                            }
                        }

                        if (loading != null)
                            loading.hide();

                        if (lista.size() != 0) {
                            enviarNotificaciones();
                            showLoadingNotification();
                        } else {
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoadingNotification();
                        showErrorDialog(1);
                    }

                } else {
                    hideLoadingNotification();
                    showErrorDialog(1);
                }
            }
        }).execute();
    }

    /**
     * Number of push requests that have answered in the current round, compared with the round's
     * size to tell when all have finished.
     */
    int countSend;

    /**
     * Posts each pending payload to the push queue endpoint as the ppq_msg of a JSON entity. A
     * successful response whose ppq_msg matches a pending payload removes it from listAllNotif, so
     * what remains after the round are the failures, and a retry resends only those.
     */
    public void enviarNotificaciones() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String serverUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/p_push_queue/" + Util.getTimeStampParam(true);
        countSend = 0;
        // The round's size is taken before any response can shrink listAllNotif.
        final int cantNotif = listAllNotif.size();
        for (String notification : listAllNotif) {

            // Escapes each double quote so the payload can sit inside the entity's JSON string;
            // {"to":"x"} becomes {\"to\":\"x\"}.
            notification = notification.replaceAll("\"", "\\\\\"");

            String entity = "{\"Name\":\"\", \"ppq_estado\":0, \"ppq_msg\":\"" + notification + "\"}";
            String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

            HttpRequestListener responseCallback = new HttpRequestListener() {
                @Override
                public void onProgressUpdated(int progress) {
                    // Not needed
                }

                @Override
                public void onRequestFinished(boolean success, String data) {
                    // Counted for failed requests too, so the round always ends once every request
                    // has answered.
                    countSend++;
                    if (success) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String msg = json.getString("ppq_msg");
                            listAllNotif.remove(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the last answer decides the outcome: any payload still pending shows
                    // the retry dialog, otherwise a success toast is shown and the screen closes.
                    if (countSend == cantNotif) {
                        hideLoadingNotification();
                        if (listAllNotif.size() != 0) {
                            showErrorDialog(0);
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.sending_notification_ok_android), Toast.LENGTH_LONG).show();
                            closeOnFinish();
                        }
                    }
                }
            };
            new HttpPostStringRequest(serverUrl, "application/json;charset=UTF-8", entity, token, responseCallback).execute();
        }
    }

    /**
     * Replaces any previous pin with a single map_pin marker at pPoint, keeping the tap overlay
     * first so taps still reach it. Both callers pass location itself, so centering on location
     * centers on the new pin.
     */
    protected void dibujarPin(GeoPoint pPoint) {
        Log.i("Crear Geocerca", pPoint.toString());

        ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        OverlayItem overlay = new OverlayItem("", null, pPoint);
        Drawable image = ContextCompat.getDrawable(this, R.drawable.map_pin);
        overlay.setMarker(image);

        items.add(overlay);

        ItemizedOverlayWithFocus<OverlayItem> g = new ItemizedOverlayWithFocus<OverlayItem>(this, items, null);
        // Tapping the pin does not move focus to it.
        g.setFocusItemsOnTap(false);

        pinOverlay = g;

        List<Overlay> overlays = oMapView.getOverlays();
        overlays.clear();
        overlays.add(touchOverlay);
        overlays.add(pinOverlay);
        oMapView.invalidate();
        mapController.setCenter(location);
    }

    /**
     * Shows the sent toast and closes; used for both plain alerts and a finished isEstoyAqui
     * round.
     */
    private void closeOnFinish() {
        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.alert_ok_sent), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Camera and video need both the camera and the storage-write grants, while the gallery needs
     * only storage-write. Buttons whose grants are missing are hidden rather than requested, and
     * this runs once, when the views are set up.
     */
    private void checkFeatures() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            buttonCamara.setVisibility(View.VISIBLE);
            buttonVideo.setVisibility(View.VISIBLE);

        } else {
            buttonCamara.setVisibility(View.GONE);
            buttonVideo.setVisibility(View.GONE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            buttonGallery.setVisibility(View.VISIBLE);
        } else {
            buttonGallery.setVisibility(View.GONE);
        }

    }

    /**
     * Returns to idle after an upload ends, fails or is cancelled, or after a recording fails:
     * hides the progress views, clears filePacketId and enables every media button again.
     */
    protected void restartFromFileUpload() {
        progress.setVisibility(View.GONE);
        progressStatusLayout.setVisibility(View.GONE);
        filePacketId = null;
        buttonVoiceMessage.setEnabled(true);
        buttonVoiceMessage.setClickable(true);
        buttonCamara.setEnabled(true);
        buttonGallery.setEnabled(true);
        buttonVideo.setEnabled(true);
    }

    /**
     * Names the file <device value>_<yyyyMMdd_HHmmss>.jpg in the SmartPanics folder on external
     * storage, creating the folder if needed. photoPath gets the absolute path used for upload,
     * and simplePhotoPath gets only the timestamp, which is what send() reports. Two images in the
     * same second get the same name.
     */
    private void createImageFile() {
        String path = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdir();
        }
        Locale locale = new Locale("en_US");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new java.util.Date());
        String imageFileName = ToolBox.getDeviceImei(this) + "_" + timeStamp + ".jpg";
        file = new File(directory, imageFileName);
        photoPath = file.getAbsolutePath();
        simplePhotoPath = timeStamp;
    }

    /**
     * Stops the seconds counter, hides the banner, disables every media button and stops the
     * recorder 500 ms later through DelayStopRecordingHandler. That delay counts toward the
     * duration check, so a 2600 ms hold measures about 3100 ms and passes the 3000 ms minimum.
     */
    private void userFinishedRecording() {
        buttonVoiceMessage.setPressed(false);
        if (timerRecordingTime != null) {
            timerRecordingTime.cancel();
        }
        layoutRecording.setVisibility(View.GONE);
        buttonVoiceMessage.setEnabled(false);
        buttonVoiceMessage.setClickable(false);
        buttonCamara.setEnabled(false);
        buttonGallery.setEnabled(false);
        buttonVideo.setEnabled(false);
        timerDelayStopRecording = new Timer();
        TimerTask delayStopRecordingTimerTask = new TimerTask() {
            @Override
            public void run() {
                handlerDelayStopRecording.sendEmptyMessage(0);
            }
        };
        timerDelayStopRecording.schedule(delayStopRecordingTimerTask, 500);
    }

    /**
     * Records mono AAC in an MPEG-4 container at 44100 Hz to <folder>/<device
     * value>_<timestamp>.mp3. If prepare or start throws, a toast is shown and no timer starts,
     * although the caller has already shown the recording banner.
     */
    protected void startRecordingVoiceMessage() {
        // This timestamp is what stopRecordingVoiceMessage subtracts from to get the recorded
        // length.
        startRecordingTs = new Date().getTime();
        String path = Environment.getExternalStorageDirectory().toString() + "/SmartPanics/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdir();
        }
        Locale locale = new Locale("en_US");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new java.util.Date());
        voiceMessagePath = directory + "/" + ToolBox.getDeviceImei(this) + "_" + timeStamp + ".mp3";
        simpleVoiceMessagePath = timeStamp + ".mp3";
        Log.d("VoiceRecorder", voiceMessagePath);

        mediaRecorder = new MediaRecorder();
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(256);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setOutputFile(voiceMessagePath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            Log.d("VoiceRecorder", "Inicio grabacion");
            String currentDate = ToolBox.getLogDateString();
            new ReadWriteLog().writeOnLog("STARTED RECORDING AUDIO", currentDate.substring(0, 8),
                    currentDate.substring(8, 14), "", "", "");
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
            return;
        }

        timerRecordingTime = new Timer();
        TimerTask recordingTimeTask = new TimerTask() {
            @Override
            public void run() {
                handlerRecordingTime.sendEmptyMessage(0);
            }
        };
        // Fires at once and then every second; each tick posts to RecordingTimeHandler, which
        // increments recordingTime and redraws the label on the main thread.
        timerRecordingTime.schedule(recordingTimeTask, 0, 1000);
    }

    /**
     * Stops and releases the recorder. If that throws, for instance when nothing was captured, the
     * recorder is still released, the error is logged and the buttons are restored. Otherwise
     * clips under MIN_RECORDING_TIME are dropped with the keep-pressed hint, and longer ones are
     * uploaded on the file queue.
     */
    protected void stopRecordingVoiceMessage() {
        try {
            mediaRecorder.stop();
            mediaRecorder.reset();
            mediaRecorder.release();
            String currentDate = ToolBox.getLogDateString();
            new ReadWriteLog().writeOnLog("STOPPED RECORDING AUDIO", currentDate.substring(0, 8),
                    currentDate.substring(8, 14), "", "", "");
        } catch (Exception e) {
            String currentDate = ToolBox.getLogDateString();
            new ReadWriteLog().writeOnLog("ERROR RECORDING AUDIO", currentDate.substring(0, 8),
                    currentDate.substring(8, 14), "", "", "");
            mediaRecorder.release();
            restartFromFileUpload();
            Toast.makeText(this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("VoiceRecorder", "Fin grabacion");
        long recordingTime = new Date().getTime() - startRecordingTs;
        if (recordingTime < MIN_RECORDING_TIME) {
            snackWithCustomTiming(root, getString(R.string.alert_keep_btn_press), 1500);
            // A clip that is too short is never uploaded, so the buttons disabled in
            // userFinishedRecording are enabled here directly.
            buttonVoiceMessage.setEnabled(true);
            buttonVoiceMessage.setClickable(true);
            buttonCamara.setEnabled(true);
            buttonGallery.setEnabled(true);
            buttonVideo.setEnabled(true);
        } else {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            sendingImage.setText(R.string.sending_audio);
            progress.setProgress(0);
            filePacketId = null;
            FilePacket imageFilePacket = new FilePacket(new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int progress) {
                    AlertaComposeActivity.this.progress.setProgress(progress);
                }

                @Override
                public void onSendComplete(String uri, long queueId, String data) {
                    try {
                        // The response only has to parse as a JSON array; its content is never
                        // read, and anything else is treated as a failed upload.
                        JSONArray jsonArray = new JSONArray(data);

                        restartFromFileUpload();
                        // The name is added only after the upload succeeds, so send() never
                        // reports a voice note that the server did not accept.
                        voicePaths.add(simpleVoiceMessagePath);
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_audio_ok), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
                        restartFromFileUpload();
                        simpleVoiceMessagePath = null;
                    }
                }

                @Override
                public void onSendFailed(String uri, long queueId) {
                    Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_audio_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                    simpleVoiceMessagePath = null;
                }

                public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
                }

            }, voiceMessagePath, "audio/3gpp");
            SendPacketService.getInstance().sendPacket(imageFilePacket, photoQueueId);
            Log.d("Audio", voiceMessagePath);
            // Cleared once the packet is queued; the packet already holds the path, and the
            // listener relies on simpleVoiceMessagePath.
            voiceMessagePath = null;
        }
    }

    /**
     * Formats seconds as m:ss with only the seconds padded; 75 gives 1:15 and 5 gives 0:05.
     */
    private void showRecordingTime() {
        long min = recordingTime / 60;
        long sec = recordingTime % 60;
        textRecording.setText(getResources().getString(R.string.recording) + " " + min + ":" + (sec > 9 ? sec : "0" + sec));
    }

    /**
     * Broadcast sent before video capture; restoreAudioIfNeeded sends the matching restart.
     */
    private void pauseAudioIfNeeded() {
        Intent intent = new Intent("com.renvatro.android.myalomra.service.impl.PauseAudioService");
        sendBroadcast(intent);
    }

    private void restoreAudioIfNeeded() {
        Intent intent = new Intent("com.renvatro.android.myalomra.service.impl.RestartAudioService");
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String currentDate;
        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The captured photo is rotated if needed, with 500 and 500 passed as
                    // arguments, before it is uploaded.
                    PhotoRotation photoRotation = new PhotoRotation(photoPath);
                    photoRotation.rotateImageAndReplaceFileIfNeeded(500, 500);
                    // The current language setting is applied again after returning from the
                    // camera.
                    RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
                    currentDate = ToolBox.getLogDateString();
                    new ReadWriteLog().writeOnLog(alertName, currentDate.substring(0, 8),
                            currentDate.substring(8, 14), "PICTURE TAKEN: " + photoPath, "", "");
                    sendImage();
                }
                break;
            case GALLERY_REQUEST:
                // A cancelled gallery pick returns quietly, with no log entry.
                if (resultCode != RESULT_OK) {
                    return;
                }
                try {
                    // GalleryActivity returns the chosen file's path in the PATH extra; it is
                    // copied into the app folder so the upload works on a file named by
                    // createImageFile.
                    copyImageInAppFolder(data.getStringExtra("PATH"));
                } catch (Exception e) {
                    e.printStackTrace();
                    currentDate = ToolBox.getLogDateString();
                    new ReadWriteLog().writeOnLog(alertName, currentDate.substring(0, 8),
                            currentDate.substring(8, 14), "GALLERY PICTURE: READ FAILED", "", "");
                    Toast.makeText(getApplicationContext(), getText(R.string.open_image_error), Toast.LENGTH_LONG).show();
                }
                break;
            case VIDEO_REQUEST:
                if (resultCode == RESULT_OK) {
                    currentDate = ToolBox.getLogDateString();
                    new ReadWriteLog().writeOnLog(alertName, currentDate.substring(0, 8),
                            currentDate.substring(8, 14), "VIDEO RECORDED: " + videoPath, "", "");
                    sendVideo();
                }
                // Runs for every video result, including a cancelled one, to balance the pause
                // sent before capture.
                restoreAudioIfNeeded();
                break;
        }
    }

    /**
     * Creates a new app-folder file, copies the whole source into it with FileChannel.transferTo
     * starting at offset 0, then uploads it. Any exception reaches onActivityResult, which logs it
     * and shows the open-image error.
     */
    private void copyImageInAppFolder(String path) throws Exception {
        createImageFile();
        File source = new File(path);
        FileInputStream inStream = new FileInputStream(source);
        FileOutputStream outStream = new FileOutputStream(file);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
        String currentDate = ToolBox.getLogDateString();
        new ReadWriteLog().writeOnLog(alertName, currentDate.substring(0, 8),
                currentDate.substring(8, 14), "GALLERY PICTURE SELECTED: " + path, "", "");
        sendImage();
    }

    /**
     * Resizes file in place before uploading it; file and photoPath both point at the image made
     * by createImageFile. The buttons are disabled only after the resize succeeds, so a failed
     * resize leaves the UI usable.
     */
    private void sendImage() {
        try {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            sendingImage.setText(R.string.sending_image);
            progress.setProgress(0);
            filePacketId = null;

            boolean isResized = ImageResizer.resize(file);
            if (!isResized) {
                String currentDate = ToolBox.getLogDateString();
                new ReadWriteLog().writeOnLog(alertName, currentDate.substring(0, 8),
                        currentDate.substring(8, 14), "ERROR PROCESSING PICTURE: " + photoPath, "", "");
                Toast.makeText(this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                restartFromFileUpload();
                return;
            }
            buttonVoiceMessage.setEnabled(false);
            buttonVoiceMessage.setClickable(false);
            buttonCamara.setEnabled(false);
            buttonGallery.setEnabled(false);
            buttonVideo.setEnabled(false);
            FilePacket imageFilePacket = new FilePacket(new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int progress) {
                    AlertaComposeActivity.this.progress.setProgress(progress);
                }

                @Override
                public void onSendComplete(String uri, long queueId, String data) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);

                        restartFromFileUpload();
                        // Only the timestamp goes into photoPaths, without the .jpg extension.
                        photoPaths.add(simplePhotoPath);
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_image_ok), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                        restartFromFileUpload();
                        simplePhotoPath = null;
                    }
                }

                @Override
                public void onSendFailed(String uri, long queueId) {
                    Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                    simplePhotoPath = null;
                }


                public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
                }

            }, photoPath, "image/jpeg");
            Log.d("Photo", photoPath);
            SendPacketService.getInstance().sendPacket(imageFilePacket, photoQueueId);
        } catch (Exception e) {
            // Any exception while preparing or queuing the upload ends in the same error toast and
            // the idle UI.
            Toast.makeText(this, getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
            restartFromFileUpload();
        }
    }

    /**
     * Uploads the recorded mp4 at videoPath on the file queue with no resizing; on success
     * simpleVideoPath is added to videoPaths.
     */
    private void sendVideo() {
        try {
            progressStatusLayout.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
            sendingImage.setText(R.string.sending_video);
            progress.setProgress(0);
            filePacketId = null;
            buttonVoiceMessage.setEnabled(false);
            buttonVoiceMessage.setClickable(false);
            buttonCamara.setEnabled(false);
            buttonGallery.setEnabled(false);
            buttonVideo.setEnabled(false);
            FilePacket videoFilePacket = new FilePacket(new SendPacketServiceListener() {
                @Override
                public void onSendProgress(int progress) {
                    AlertaComposeActivity.this.progress.setProgress(progress);
                }

                @Override
                public void onSendComplete(String uri, long queueId, String data) {
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        restartFromFileUpload();
                        videoPaths.add(simpleVideoPath);
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_video_ok_android), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
                        restartFromFileUpload();
                        simpleVideoPath = null;
                    }
                }

                @Override
                public void onSendFailed(String uri, long queueId) {
                    Toast.makeText(AlertaComposeActivity.this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
                    restartFromFileUpload();
                    simpleVideoPath = null;
                }

                public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                    RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
                }
            }, videoPath, "video/mp4");
            Log.d("Video", videoPath);
            SendPacketService.getInstance().sendPacket(videoFilePacket, photoQueueId);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.sending_video_error), Toast.LENGTH_LONG).show();
            restartFromFileUpload();
        }
    }

    /**
     * Calls stopRecordingVoiceMessage on the main thread when the 500 ms timer fires; the activity
     * is held weakly, so a message arriving after it has been collected does nothing.
     */
    static class DelayStopRecordingHandler extends Handler {

        WeakReference<AlertaComposeActivity> activityReference;

        public DelayStopRecordingHandler(AlertaComposeActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlertaComposeActivity activity = activityReference.get();
            if (activity != null) {
                activity.stopRecordingVoiceMessage();
            }
        }
    }

    /**
     * Increments the seconds counter and redraws the banner on each timer tick, skipping the work
     * if the activity is gone.
     */
    static class RecordingTimeHandler extends Handler {

        WeakReference<AlertaComposeActivity> activityReference;

        public RecordingTimeHandler(AlertaComposeActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AlertaComposeActivity activity = activityReference.get();
            if (activity != null) {
                activity.recordingTime++;
                activity.showRecordingTime();
            }
        }
    }

    /**
     * Starts location retrieval with the activity as delegate; the weak reference means a message
     * that arrives late for a collected activity does nothing.
     */
    static class LocationHandler extends Handler {

        WeakReference<AlertaComposeActivity> activityWeakReference;

        public LocationHandler(AlertaComposeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            final AlertaComposeActivity activity = activityWeakReference.get();
            if (activity != null) {
                CustomLocationManager.startRetrievingCurrentLocationWithDelegate(activity, null);
            }
        }
    }

    /**
     * Used only on the video button to animate press and release and, on release, show the
     * keep-pressed hint for 1500 ms. Returning false keeps long-click detection running, so
     * holding the button still starts video capture.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAnimation(AnimationUtils.loadAnimation(AlertaComposeActivity.this, R.anim.zoom_in_home));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setAnimation(AnimationUtils.loadAnimation(AlertaComposeActivity.this, R.anim.zoom_out_home));
                    snackWithCustomTiming(root, getString(R.string.alert_keep_btn_press), 1500);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setAnimation(AnimationUtils.loadAnimation(AlertaComposeActivity.this, R.anim.zoom_out_home));
                    break;
            }
            return false;
        }
    };
}
