package com.renvatro.android.smartpanicsNG.service.connectivity;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One attempt at sending a packet. By default execute() runs doInBackground on a worker thread
 * and then onPostExecute on the main thread, unless cancel() came first; tasks that have their own
 * asynchronous transport override execute() and cancel().
 */
public abstract class SendTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected PacketSender packetSender;
    protected Packet packet;

    private Future<?> future;
    private volatile boolean cancelled;

    public SendTask(PacketSender packetSender, Packet packet) {
        this.packetSender = packetSender;
        this.packet = packet;
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Boolean result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Cancels this attempt for good: whatever its transport still reports afterwards (Retrofit, for
     * one, reports a cancelled call as a failure) no longer reaches the sender, which would
     * otherwise take it for a failed attempt and resend.
     */
    public final void abandon() {
        packetSender = DETACHED;
        cancel();
    }

    /**
     * Where an abandoned attempt reports: nowhere.
     */
    private static final PacketSender DETACHED = new PacketSender() {
        @Override
        public void sendPacket(Packet packet) {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void onSendTaskProgress(int progress) {
        }

        @Override
        public void onSendTaskFinished(boolean success, String response) {
        }
    };

    protected Boolean doInBackground(Void... params) {
        return false;
    }

    protected void onPostExecute(Boolean result) {
    }
}
