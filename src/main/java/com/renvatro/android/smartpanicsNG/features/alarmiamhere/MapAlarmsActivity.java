/*
 * Reads the alarm extras, builds the map and buttons, listens for the service's broadcasts and
 * starts the alarm unless the screen was recreated or opened from the notification. It also
 * registers itself with the application as the current alarm screen, which is how
 * onForceStopRequested reaches it. Each position broadcast overwrites the stored fix, and
 * sendEvent reuses that last fix for messages and videos. A video goes through startAlarm, then
 * the record fragment, then an upload on its own queue; only an upload answered with a JSON array
 * is followed by an event carrying the file name. onDestroy undoes both registrations.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.AlarmUtils;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoRecordFragment;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.features.view.WriteMessageDialog;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONArray;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The running-alarm screen, opened with "code", "cancelCode" and "alarm" (an alarm name constant).
 * Opened by Home it starts the alarm service; opened from the service notification ("fromService")
 * it only shows it. It shows the position and send state the service broadcasts, texts the
 * alarm's contacts once when SMS backup is on, lets the user add a message, records a video when
 * the configuration asks for one, and cancels the alarm (behind the PIN when restoration needs
 * it). A server ALARM_STOP closes it.
 */
public class MapAlarmsActivity extends RenvaTroActivity implements RenvaTroApplication.AlarmActivityInterface,
        VideoRecordFragment.OnVideoFragmentListener {

    /**
     * These action strings must match the ones the alarm service broadcasts, or the screen never
     * hears from it.
     */
    private static final String POSITION_UPDATE = "com.renvatro.android.myalomra.POSITION_UPDATE_BROADCAST";
    private static final String SENT_OK = "com.renvatro.android.myalomra.ALARM_SENT_OK_BROADCAST";
    private static final String SENT_ERROR = "com.renvatro.android.myalomra.ALARM_SENT_ERROR_BROADCAST";

    private String code, cancelCode, alarm;
    /**
     * Start at "0" so that a message sent before any fix still parses. That event then carries
     * position 0,0 with accuracy 0 and method "OFF".
     */
    private String latitude = "0", longitude = "0", accuracy = "0", method = "OFF";
    private float bearing = 0;
    /**
     * 0 means no send queue yet; sendEvent creates one when it first needs it.
     */
    private long queueId;
    /**
     * videoPath is the full file path used for the upload; simpleVideoPath is just the file name
     * the event refers to.
     */
    private String videoPath, simpleVideoPath;

    private TextView txtPosition, txtStatus;
    private MapView mapView;
    private Marker marker;

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (POSITION_UPDATE.equals(intent.getAction())) {
                // The fix is stored, not just drawn, so that later messages go out with the latest
                // position and bearing.
                latitude = intent.getStringExtra("POSITION_LATITUDE");
                longitude = intent.getStringExtra("POSITION_LONGITUDE");
                accuracy = intent.getStringExtra("POSITION_ACCURACY");
                method = intent.getStringExtra("POSITION_METHOD");
                bearing = intent.getFloatExtra("POSITION_BEARING", 0);
                showPosition();
            } else {
                // Any other registered action is SENT_OK or SENT_ERROR, so the status line shows
                // one of the two.
                txtStatus.setText(SENT_OK.equals(intent.getAction()) ? R.string.alarm_sent : R.string.alarm_send_error);
            }
        }
    };

    /**
     * The service asks on each fix; RESULT_OK stops it asking and tells another screen that the
     * contacts are texted.
     */
    private final BroadcastReceiver sendSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code is set before texting, so the contacts get one round of texts. While
            // SMS backup is off, the code stays unset and the service keeps asking.
            if (getResultCode() != RESULT_OK && RenvaTroApplication.getAppContext().isSMSBackupEnabled() == 1) {
                setResultCode(RESULT_OK);
                AlarmUtils.sendSmsToContacts(MapAlarmsActivity.this, intent.getStringExtra("alarm"),
                        intent.getStringExtra("latitude"), intent.getStringExtra("longitude"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_alarms);
        // Must come before findAndInitViews, since the title is built from the alarm name.
        readExtras(getIntent());
        findAndInitViews();
        setBackgroundImage();

        IntentFilter filter = new IntentFilter(POSITION_UPDATE);
        filter.addAction(SENT_OK);
        filter.addAction(SENT_ERROR);
        // Registered in onCreate and removed in onDestroy, so updates keep arriving while the
        // screen is paused. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, alarmReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, sendSmsReceiver, new IntentFilter(AlarmBackgroundService.SEND_CONTACTS_SMS_BROADCAST),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Lets the application call onForceStopRequested on this screen.
        RenvaTroApplication.getAppContext().setCurrentAlarmActivity(this);

        // A recreated screen or one opened from the notification finds the service already running.
        if (savedInstanceState == null && !getIntent().getBooleanExtra("fromService", false)) {
            startAlarm();
        }
    }

    /**
     * The notification reopens this screen with SINGLE_TOP; the running alarm stays as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. readExtras then replaces the
        // codes that later events use.
        setIntent(intent);
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        code = intent.getStringExtra("code");
        cancelCode = intent.getStringExtra("cancelCode");
        alarm = intent.getStringExtra("alarm");
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(AlarmBackgroundService.getNotificationLabel(this, alarm).toUpperCase());
        txtPosition = findViewById(R.id.txt_position);
        txtStatus = findViewById(R.id.txt_status);
        txtStatus.setText(R.string.alarm_sending);

        mapView = findViewById(R.id.fra_mov_mapview);
        mapView.setMultiTouchControls(true);
        // Zoom 17 is a street-level view. The marker joins the overlays only on the first fix, in
        // showPosition.
        mapView.getController().setZoom(17.0);
        marker = new Marker(mapView);
        marker.setIcon(ContextCompat.getDrawable(this, R.drawable.map_pin));
        // Anchored bottom-centre, so the tip of the pin sits on the point.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

        findViewById(R.id.btn_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WriteMessageDialog(MapAlarmsActivity.this, new DialogListener() {
                    @Override
                    public void onFinished(Object data) {
                        // A text message goes out with an empty video name.
                        sendEvent((String) data, "");
                    }
                }, alarm).show();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN is asked only when a non-empty PIN is stored and restoration is set to
                // 1. Any other case cancels at once.
                if (RenvaTroApplication.getAppGlobalData().getPin() != null
                        && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                        && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
                    new PinDialog(MapAlarmsActivity.this, new DialogListener() {
                        @Override
                        public void onFinished(Object data) {
                            cancelAlarm();
                        }
                    }).show();
                } else {
                    cancelAlarm();
                }
            }
        });
    }

    /**
     * Starts the alarm service on its own send queue, as the Flic and power-button alarms do, and
     * the automatic video when the configuration asks for one (1 back camera, 2 front).
     */
    private void startAlarm() {
        // The returned queue id is kept so messages and videos follow the alarm on the same queue.
        queueId = RenvaTroApplication.getAppContext().startAlarmBackgroundService(alarm, code, cancelCode);

        // A video is recorded only when auto video is set, the alarm is SOS or SOS_TIMER and
        // camera permission is already granted.
        if (RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() != 0
                && (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER))
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            File dir = new File(Environment.getExternalStorageDirectory().toString() + "/SmartPanics/");
            // Created on first use; mkdir makes only the last folder level.
            if (!dir.exists()) dir.mkdir();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // Gives a file named <imei>_yyyyMMdd_HHmmss.mp4 in that folder.
            videoPath = dir + "/" + ToolBox.getDeviceImei(this) + "_" + timeStamp + ".mp4";
            simpleVideoPath = timeStamp + ".mp4";
            // The second argument is true only for setting 2, the front camera.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_container, VideoRecordFragment.newInstance(videoPath,
                            RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 2))
                    .commit();
        }
    }

    private void cancelAlarm() {
        // The service is told to stop first, then the screen closes.
        sendBroadcast(new Intent(AlarmBackgroundService.CANCEL_BROADCAST));
        finish();
    }

    @Override
    public void onForceStopRequested() {
        // finish runs on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    private void showPosition() {
        // Shown as, for example, "-34.6, -58.4 - <accuracy label>: 12 m".
        txtPosition.setText(latitude + ", " + longitude + " - " + getString(R.string.accuracy) + ": " + accuracy + " m");
        GeoPoint point = new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude));
        marker.setPosition(point);
        // The contains check keeps the marker from being added again on every fix.
        if (!mapView.getOverlays().contains(marker)) mapView.getOverlays().add(marker);
        mapView.getController().setCenter(point);
        mapView.invalidate();
    }

    /**
     * Sends an event of this alarm with a message or an uploaded video, on the alarm's queue (or a
     * new one when the screen did not start the alarm).
     */
    private void sendEvent(String text, String video) {
        // queueId is still 0 when startAlarm did not run, because the screen was opened from the
        // notification or recreated.
        if (queueId == 0) {
            queueId = RenvaTroApplication.getAppContext().createAlarmQueue();
        }
        // Worked out from the last stored fix, the same one the event carries.
        String geoFlag = MapsUtils.checkGeoFlag(Double.parseDouble(latitude), Double.parseDouble(longitude), Float.parseFloat(accuracy));
        // Battery level and bearing are rounded to whole numbers. The event goes out on the
        // alarm's queue with this screen's code and alarm id.
        SendPacketService.getInstance().sendPacket(new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendComplete(String id, long queue, String response) {
                Toast.makeText(MapAlarmsActivity.this, R.string.alert_ok_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSendFailed(String id, long queue) {
                Toast.makeText(MapAlarmsActivity.this, R.string.alert_notification_send_error_android, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                // Texts handed over for an SMS fallback go to the app's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, new Date().getTime(), alarm, RenvaTroApplication.getAppContext().getPacketid(),
                RenvaTroApplication.getAppGlobalData().getPacketSeq(), code, ToolBox.getDeviceImei(this),
                latitude, longitude, accuracy, method, Math.round(ToolBox.getBatteryLevel(this)), Math.round(bearing),
                AlarmBackgroundService.getAlarmId(alarm), "", "", text, video, geoFlag), queueId);
    }

    @Override
    public void onVideoRecordComplete() {
        // The recorder is hidden as soon as the file is done, and the upload happens in the
        // background.
        findViewById(R.id.video_container).setVisibility(View.GONE);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Each upload gets its own queue, posting with the AWCC user token.
        long fileQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender(
                AppParams.REST_UPLOAD_FILES + Util.getTimeStampParam(false), token));
        SendPacketService.getInstance().sendPacket(new FilePacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) {
            }

            @Override
            public void onSendComplete(String id, long queue, String response) {
                // The upload answers with a JSON array; anything else counts as a failure.
                try {
                    // The answer is parsed only to check that it is a JSON array.
                    new JSONArray(response);
                    // The event names just the file, not its full path on the device.
                    sendEvent("", simpleVideoPath);
                } catch (Exception e) {
                    // A reply that is not an array gets the same error toast as a failed send.
                    onSendFailed(id, queue);
                }
            }

            @Override
            public void onSendFailed(String id, long queue) {
                Toast.makeText(MapAlarmsActivity.this, R.string.sending_video_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, videoPath, "video/mp4"), fileQueueId);
    }

    @Override
    public void onVideoTimeComplete() {
        // Null when the fragment was never added or is already gone, and then there is nothing to
        // stop.
        VideoRecordFragment fragment = (VideoRecordFragment) getSupportFragmentManager().findFragmentById(R.id.video_container);
        if (fragment != null) fragment.stopRecording();
    }

    @Override
    public void onVideoRecordError() {
        // On a record error the container is hidden and nothing is uploaded.
        findViewById(R.id.video_container).setVisibility(View.GONE);
    }

    @Override
    public void onVideoCancelBeforeStart() {
        findViewById(R.id.video_container).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        unregisterReceiver(alarmReceiver);
        unregisterReceiver(sendSmsReceiver);
        // Cleared only while it still points here, since a newer alarm screen may have already
        // registered itself.
        if (RenvaTroApplication.getAppContext().getCurrentAlarmActivity() == this) {
            RenvaTroApplication.getAppContext().setCurrentAlarmActivity(null);
        }
        super.onDestroy();
    }
}
