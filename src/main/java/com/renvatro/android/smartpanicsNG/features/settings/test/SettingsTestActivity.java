/*
 * Shows the device's live position on an osmdroid map with its address, accuracy and speed, and
 * lets the user send a test alarm. onCreate creates a dedicated send queue, resets the packet
 * sequence and builds a CurrentLocationHelper. Location fixes arrive between onResume and onPause
 * in onLocationResult, which redraws the map, stores the fix in string fields and may start a
 * reverse-geocode lookup; the looked-up address comes back in onReverseGeocoderAsyncTaskFinished.
 * The test button runs TestUseCaseWrapper's server chain, and on success sendPacket builds an
 * EventPacket from the stored fix fields and queues it. The send callbacks then hide the loading
 * indicator and toast the outcome.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TryLoginUseCase;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AccuracyCircleOverlay;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoder;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoderListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;

/**
 * Acts as its own location, reverse-geocoder and image-download listener, so all results come back
 * into the fields below.
 */
public class SettingsTestActivity extends MyBaseActivity implements ImageDownloadAsyncTaskListener, ReverseGeocoderListener, CurrentLocationHelper.MyLocationCallback {

    @SuppressWarnings("unused")
	static final String TAG = SettingsTestActivity.class.getSimpleName();

    private TextView mTxtLocationData;
    private AppCompatButton mBtnTest;
    private MapView mMapView;

    /**
     * Id of the queue created in onCreate; every packet sent from sendPacket goes into this queue.
     */
    private long mQueueId;
    /**
     * Latest fix as strings, written by onLocationResult and copied into the test packet.
     */
    private String mLatitude, mLongitude;
    /**
     * mAlarm is read from the config's test alarm code in onCreate; mAccuracy is whole metres and
     * mMethod is the fix's provider name.
     */
    private String mAlarm, mAccuracy, mMethod;

    /**
     * The last lookup started, kept so a newer one or onDestroy can cancel it.
     */
    protected ReverseGeocoder mReverseGeocoder;
    protected String mCurrentAddress;
    /**
     * The fix that started the last geocode, not the latest fix; it is the reference point for the
     * 100 m distance check.
     */
    protected Location mCurrentLocation;

    /**
     * Each of these is cancelled in onDestroy if it is not null.
     */
    private GetMailSenderUseCase mGetMailSenderUseCase;
    private TryLoginUseCase mTryLoginUseCase;
    private GetModulesUseCase mGetModulesUseCase;
    private GetGeofencesUseCase mGetGeofencesUseCase;

    /**
     * Bearing in degrees and speed in metres per second from the latest fix.
     */
    private float mBearing;
    private float mSpeed;

    private IMapController mMapController;

    private CurrentLocationHelper mCurrentLocationHelper;
    /**
     * Interval in milliseconds handed to CurrentLocationHelper.
     */
    private static final long UPDATE_INTERVAL = 3000;

    private TestUseCaseWrapper mTestUseCaseWrapper;
    /**
     * Fetched again for every send, then used both for the click log and for the packet.
     */
    private int mPacketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        Log.d(TAG, "onCreate");
        // The sender posts JSON to the alarm handler path, with the timestamp parameter from Util
        // appended once when the queue is created.
        mQueueId = SendPacketService.getInstance().createQueue(new JsonPostPacketSender("/handler/SmartPanicsAlarmHandler" + Util.getTimeStampParam(true)));
        mAlarm = RenvaTroApplication.getAppConfigData().getTestAlarmCode();
        mCurrentAddress = "N/A";
        // Sequence restarts at 0 for this screen; sendPacket reads it back with getPacketSeq.
        RenvaTroApplication.getAppGlobalData().setPacketSeq(0);
        initViews();
        setupMapView();
        attachEvents();
        setBackgroundImage();
        // Built after the views are bound, because its fixes touch the map and text view right
        // away.
        mCurrentLocationHelper = new CurrentLocationHelper(this, UPDATE_INTERVAL, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates start here and stop in onPause, so fixes arrive only while the screen is in the
        // foreground.
        mCurrentLocationHelper.startLocationUpdates();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onLocationResult(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float accuracy = location.getAccuracy();
        mLatitude = Double.toString(latitude);
        mLongitude = Double.toString(longitude);
        // The cast truncates, so 12.9 m shows and is sent as "12".
        mAccuracy = String.valueOf((int) accuracy);
        mMethod = location.getProvider();
        mBearing = location.getBearing();
        mSpeed = location.getSpeed();
        Log.d(TAG, "onLocationResult: " + location.getProvider() + "|" + location.getAccuracy());

        GeoPoint geoPoint = new GeoPoint(latitude, longitude);

        mMapController = mMapView.getController();
        // Re-applies the map's current zoom, so a level set by pinching is kept while the map
        // re-centres on each fix.
        mMapController.setZoom(mMapView.getZoomLevelDouble());
        mMapController.setCenter(geoPoint);

        // Clearing first leaves only the newest circle and marker; without it a new pair would
        // pile up every few seconds.
        mMapView.getOverlays().clear();

        AccuracyCircleOverlay accuracyCircleOverlay = new AccuracyCircleOverlay(this, geoPoint, accuracy);
        mMapView.getOverlays().add(accuracyCircleOverlay);

        FolderOverlay folderOverlay = new FolderOverlay();
        Marker marker = new Marker(mMapView);
        marker.setPosition(geoPoint);
        // A bearing of 0 or less, which includes a fix with no bearing, draws a plain circle; a
        // positive bearing draws an arrow rotated by that many degrees.
        if (location.getBearing() <= 0) {
            marker.setIcon(ContextCompat.getDrawable(this, R.drawable.map_circle));
            marker.setAnchor(0.5f, 0.5f);
        } else {
            marker.setIcon(ContextCompat.getDrawable(this, R.drawable.map_arrow));
            marker.setAnchor(0.5f, 0.5f);
            marker.setRotation(location.getBearing());
        }
        marker.setEnabled(true);
        folderOverlay.add(marker);
        mMapView.getOverlays().add(folderOverlay);

        // Speed is converted from m/s to km/h by multiplying by 3.6, so 5 m/s shows "18.00 km/h",
        // and Locale.US forces a dot as the decimal mark. The address is "N/A" until the first
        // lookup finishes.
        String text =
                getResources().getString(R.string.address) + ":" + mCurrentAddress + "\n" +
                        getResources().getString(R.string.accuracy) + ": " + mAccuracy + ", " +
                        getResources().getString(R.string.speed) + ": " + String.format(Locale.US, "%1$.2f km/h", mSpeed * 3.6);
        mTxtLocationData.setText(text);

        // Only fixes more precise than 100 m affect geocoding. A lookup still pending is
        // cancelled only when a new one replaces it, so a fix within 100 m leaves it running.
        if (accuracy < 100) {
            // only geocode again after moving more than 100 m
            if (mCurrentLocation == null || location.distanceTo(mCurrentLocation) > 100) {
                if (mReverseGeocoder != null) {
                    mReverseGeocoder.cancel();
                }

                mCurrentLocation = location;
                mReverseGeocoder = new ReverseGeocoder(this, mLatitude, mLongitude);
                mReverseGeocoder.execute();
            }
        }
    }

    private void attachEvents() {
        mBtnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing test alarm code is caught before the loading indicator appears, so
                // that case only shows a toast.
                if (RenvaTroApplication.getAppConfigData().getTestAlarmCode() != null) {
                    showLoading();
                    onBtnTestClick();
                } else {
                    Toast.makeText(SettingsTestActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupMapView() {
        mMapView.setZoomRounding(true);
        mMapView.setMultiTouchControls(true);
        mMapView.getController().setZoom(19f);
    }

    private void initViews() {
        mBtnTest = findViewById(R.id.buttonTest);
        mTxtLocationData = findViewById(R.id.textView);
        mMapView = findViewById(R.id.fra_mov_mapview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurrentLocationHelper.stopLocationUpdates();
    }

    /**
     * Runs only when a server IP is configured. Without one, the loading indicator shown by the
     * click handler is hidden again and the error is shown.
     */
    protected void onBtnTestClick() {
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            mTestUseCaseWrapper = new TestUseCaseWrapper();
            // Login uses the name and phone stored in the server data.
            LoginBody loginBody = new LoginBody(RenvaTroApplication.getAppServerData().getName(), RenvaTroApplication.getAppServerData().getPhone());

            // onSuccess goes on to send the packet; onError hides the loading indicator and shows
            // the error toast through showError.
            mTestUseCaseWrapper.execute(new TestUseCaseWrapper.TestUseCaseWrapperListener() {
                @Override
                public void onSuccess() {
                    sendPacket();
                }

                @Override
                public void onError() {
                    showError();
                }
            }, loginBody);
        } else {
            showError();
        }
    }

    void showError() {
        hideLoading();
        Toast.makeText(SettingsTestActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onReverseGeocoderAsyncTaskFinished(String currentAddress) {
        mCurrentAddress = currentAddress;
        // Same text as in onLocationResult, except that a comma instead of a line break follows
        // the address.
        String text =
                getResources().getString(R.string.address) + ":" + currentAddress + ", " +
                        getResources().getString(R.string.accuracy) + ": " + mAccuracy + ", " +
                        getResources().getString(R.string.speed) + ": " + String.format(Locale.US, "%1$.2f km/h", mSpeed * 3.6);
        mTxtLocationData.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 1 are only logged, and neither outcome starts or stops location
        // updates.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.i(TAG, "User agreed to make required location settings changes.");
                    break;
                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "User chose not to make required location settings changes.");
                    break;
            }
        }
    }

    @Override
    public void onDownloadImageFinished() { }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");

        // Only the first grant result is checked. An empty array means the request was
        // interrupted, and nothing happens.
        if (requestCode == CurrentLocationHelper.REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCurrentLocationHelper.startLocationUpdates();
            } else {
                // After a refusal, the snackbar's action opens this package's details screen in
                // system settings, where the user can grant the permission.
                showSnackbar(R.string.permission_denied_android, R.string.settings,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        "com.renvatro.android.myalomra", null);
                                intent.setData(uri);
                                // Opens the settings screen in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    private void showSnackbar(int mainMsgId, int actionMsgId, View.OnClickListener listener) {
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainMsgId),
                Snackbar.LENGTH_LONG)
                .setAction(getString(actionMsgId), listener).show();
    }

    private void sendPacket() {
        // The same id goes into the click log and into the packet, so the two can be matched.
        mPacketId = RenvaTroApplication.getAppContext().getPacketid();
        new ReadWriteLog().logClickAlarm(TAG, mAlarm, String.valueOf(mPacketId));

        // Arguments in order: current time in ms, type "TEST", packet id, current sequence, alarm
        // code, device IMEI, the stored fix strings and provider, battery level and bearing both
        // rounded to integers, then fixed literal fields.
        Packet packet = new EventPacket(new SendPacketServiceListener() {
            @Override
            public void onSendProgress(int progress) { }

            @Override
            public void onSendFailed(String packetId, long queueId) {
                // Both outcomes hide the loading indicator shown by the click handler; only the
                // toast text differs.
                hideLoading();
                Toast.makeText(SettingsTestActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                hideLoading();
                Toast.makeText(SettingsTestActivity.this, getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSmsSend(List<String> smsTexts, String phoneNumber) {
                // SMS texts the service hands back are put on the application's SMS queue.
                RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
            }
        }, (new Date()).getTime(), "TEST", mPacketId, RenvaTroApplication.getAppGlobalData().getPacketSeq(),
                mAlarm, ToolBox.getDeviceImei(this), mLatitude, mLongitude, mAccuracy, mMethod,
                Math.round(ToolBox.getBatteryLevel(this)), Math.round(mBearing), "4", "",
                "", "", "", "V");
        // A failed test packet does not fall back to SMS.
        packet.setSendSmsOnFail(false);
        Log.d(TAG, packet.getData());
        SendPacketService.getInstance().sendPacket(packet, mQueueId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates again and cancels any use cases or geocode lookup still running.
        mCurrentLocationHelper.stopLocationUpdates();
        if (mTryLoginUseCase != null)
            mTryLoginUseCase.cancel();
        if (mGetModulesUseCase != null)
            mGetModulesUseCase.cancel();
        if (mGetGeofencesUseCase != null)
            mGetGeofencesUseCase.cancel();
        if (mGetMailSenderUseCase != null)
            mGetMailSenderUseCase.cancel();
        if (mReverseGeocoder != null)
            mReverseGeocoder.cancel();
    }
}
