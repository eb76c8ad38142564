/*
 * Runs as a one-shot job that sends a single position unless tracking is in hide mode. It asks
 * CurrentLocationHelper for a fix and, on the first result, builds a TrackingPacket, logs its SMS
 * form and queues it. The job then finishes without waiting for delivery. All runs in one process
 * share a single tracking queue held in a static field.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.location.Location;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One-shot job: waits for one location fix and sends it as a tracking position, as the tracking
 * service does, unless tracking is in hide mode.
 */
public class SendMyLocationService extends JobService {

    /** Positions sent by this job share one queue for the life of the process. */
    private static long queueId;

    /**
     * Kept so onStopJob can stop the location updates it started.
     */
    private CurrentLocationHelper locationHelper;

    @Override
    public boolean onStartJob(final JobParameters job) {
        new ReadWriteLog().writeOnLog("Job " + job.getTag() + " started");
        // In hide mode the job ends at once and sends nothing.
        if (TrackingSharedPreferenceRepository.getTrackingHideMode()) {
            return false;
        }
        locationHelper = new CurrentLocationHelper(this, 30_000L, false, new CurrentLocationHelper.MyLocationCallback() {
            @Override
            public void onLocationResult(Location location) {
                sendLocation(location);
                // Called once the packet is queued, not when it is delivered; false means no
                // reschedule.
                jobFinished(job, false);
            }
        });
        locationHelper.checkPermissionsAndStartLocationUpdates();
        // true keeps the job open until the location callback calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        locationHelper.stopLocationUpdates();
        return false;
    }

    private void sendLocation(Location location) {
        // 0 means no queue yet; the first send creates it and later runs reuse it.
        if (queueId == 0) {
            queueId = SendPacketService.getInstance().createQueue(
                    new JsonPostPacketSender(AppParams.REST_TRACKING + Util.getTimeStampParam(true)));
        }
        // getTime gives the current instant; TrackingPacket prints it in GMT whatever the calendar
        // zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        TrackingPacket packet = new TrackingPacket(location, cal.getTime(),
                RenvaTroApplication.getAppContext().getTrackingSequence(), ToolBox.getBatteryLevel(this), "Test",
                ToolBox.getDeviceImei(this), "TRACKER");
        // Logs the compact comma-separated form as a one-line record of what was sent.
        new ReadWriteLog().writeOnLog("SendMyLocation: " + packet.getDataForSms());
        SendPacketService.getInstance().sendPacket(packet, queueId);
    }
}
