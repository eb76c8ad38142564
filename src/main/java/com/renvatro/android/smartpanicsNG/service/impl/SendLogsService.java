/*
 * Exports the local log as JSON to a file named after the IMEI and a local timestamp, then chains
 * two sends. First it uploads the file on a fresh file queue; on completion it sends a LOG event
 * naming the file on a fresh events queue. Both sends use JobListener, which ends the job and
 * deletes the file on any failure or when the event completes. onStartJob returns true, so the job
 * stays open until that listener calls jobFinished.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostPacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One-shot job: writes the local log to a JSON file, uploads it like any other attachment and then
 * sends a PLOG event naming the file, so the monitoring station can find it.
 */
public class SendLogsService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Timestamp on the device clock, e.g. "yyyyMMdd_HHmmss", which keeps repeated exports
        // apart by file name.
        String serial = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File file = new File(AppParams.getPath(), ToolBox.getDeviceImei(this) + "_" + serial + "_log.json");
        // try-with-resources closes the writer even when writing fails. The text is written as
        // UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(new Gson().toJson(new ReadWriteLog().readFromLog(-1)));
        } catch (IOException e) {
            new ReadWriteLog().writeOnLog("ERROR WRITING LOG FILE: " + e.getMessage());
            // With no file written the job ends at once, and nothing is uploaded.
            return false;
        }

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // A new queue for each run, posting to the upload endpoint with the user token.
        long fileQueueId = SendPacketService.getInstance().createQueue(
                new JsonPostFileSender(AppParams.REST_UPLOAD_FILES + Util.getTimeStampParam(false), token));
        // Only completion is overridden here, and the event is sent without inspecting the upload
        // response. Failure falls through to JobListener, which ends the job.
        SendPacketService.getInstance().sendPacket(new FilePacket(new JobListener(job, file) {
            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                sendLogEvent(job, file);
            }
        }, file.getAbsolutePath(), "text/plain"), fileQueueId);
        // true tells the dispatcher the work goes on asynchronously until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // false: a job stopped by the system is not rescheduled.
        return false;
    }

    private void sendLogEvent(JobParameters job, File file) {
        EventPacket packet = new EventPacket(new JobListener(job, file) {
            @Override
            public void onSendComplete(String packetId, long queueId, String response) {
                done("LOG SENT");
            }
        }, new Date().getTime(), "LOG", RenvaTroApplication.getAppContext().getPacketid(), 0, AppParams.EVENT_LOG_DSS,
                ToolBox.getDeviceImei(this), "0", "0", "0", "OFF", Math.round(ToolBox.getBatteryLevel(this)), 0, "",
                "", "", file.getName(), "", "");
        // A failed log event ends the job instead of falling back to SMS.
        packet.setSendSmsOnFail(false);
        // A fresh queue for each event, posting to the events endpoint.
        long queueId = SendPacketService.getInstance().createQueue(
                new JsonPostPacketSender(AppParams.REST_EVENTS + Util.getTimeStampParam(true)));
        SendPacketService.getInstance().sendPacket(packet, queueId);
    }

    /**
     * Ends the job, removing the log file, when a step fails or the last one completes.
     */
    private abstract class JobListener implements SendPacketServiceListener {
        private final JobParameters job;
        private final File file;

        JobListener(JobParameters job, File file) {
            this.job = job;
            this.file = file;
        }

        /**
         * Logs the outcome, deletes the file and calls jobFinished with false, so the job is not
         * rerun. It runs once per job, on failure or on the last completion.
         */
        void done(String result) {
            new ReadWriteLog().writeOnLog("Job " + job.getTag() + ": " + result + " " + file.getName());
            file.delete();
            jobFinished(job, false);
        }

        @Override
        public void onSendProgress(int progress) {
        }

        @Override
        public void onSendFailed(String packetId, long queueId) {
            done("ERROR SENDING LOG");
        }

        @Override
        public void onSmsSend(List<String> smsTexts, String phoneNumber) {
        }
    }
}
