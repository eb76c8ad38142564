package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.os.Handler;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

import org.junit.Test;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/**
 * Cancelling the packet a queue is sending (the compose screen's cancel, the end of an alarm's
 * audio): that packet is not sent again, neither by the resend waiting for its 5 s nor because its
 * cancelled attempt reports a failure, as Retrofit does for a cancelled upload on a device.
 */
public class SendPacketServiceCancelTest extends ServerTestBase {

    /** Counts the attempts; each one fails at once, or stays open until cancelled and then fails. */
    private static class CountingSender extends PacketSenderImpl {
        final boolean failAtOnce;
        int attempts;

        CountingSender(boolean failAtOnce) {
            this.failAtOnce = failAtOnce;
        }

        @Override
        public void executeSendTask() {
            attempts++;
            task = new SendTask(this, packet) {
                @Override
                public void execute() {
                    if (failAtOnce) fail("Connection refused");
                }

                @Override
                public void cancel() {
                    fail("Canceled");
                }

                private void fail(final String why) {
                    new Handler(Looper.getMainLooper()).post(() -> packetSender.onSendTaskFinished(false, why));
                }
            };
            task.execute();
        }
    }

    private static int attemptsAfterCancel(CountingSender sender) {
        SendPacketService service = SendPacketService.getInstance();
        long queue = service.createQueue(sender);
        service.sendPacket(new FilePacket(null, "/sdcard/photo.jpg", "image/jpeg"), queue);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sender.attempts);
        service.cancelAllPackets(queue);
        // Well past the 5 s a resend waits, and past every resend the packet had.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        return sender.attempts;
    }

    @Test
    public void aCancelledUploadInFlightIsNotSentAgain() {
        assertEquals(1, attemptsAfterCancel(new CountingSender(false)));
    }

    @Test
    public void aResendWaitingWhenThePacketIsCancelledIsDropped() {
        assertEquals(1, attemptsAfterCancel(new CountingSender(true)));
    }
}
