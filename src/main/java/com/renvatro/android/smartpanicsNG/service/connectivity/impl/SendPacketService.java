/*
 * Keeps a table of numbered send queues, each pairing a FIFO of packets with one PacketSenderImpl.
 * createQueue makes the queue its sender's listener. sendPacket, cancelPacket and cancelAllPackets
 * post to the main thread and change the queue there. The sender's outcomes are also posted to the
 * main thread, where SendQueue clears the packet in flight, tells its listener and starts the next
 * one. A queue has at most one packet in flight, held in current, and outcomes are matched to it
 * by packet id.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSenderListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Send queues, each a FIFO of packets sent one at a time through its own sender, which retries and
 * falls back to SMS. Queue work and every callback to the packets' listeners run on the main thread.
 */
public class SendPacketService {

    private static final String TAG = "@-" + SendPacketService.class.getSimpleName();

    /**
     * Created lazily in getInstance(), which is synchronized, so two threads cannot each create
     * one.
     */
    private static SendPacketService instance;

    private final Map<Long, SendQueue> queues = new HashMap<>();
    /**
     * Pre-incremented from 0, so the first id is 1. Ids are never reused, and nothing removes a
     * queue from the map.
     */
    private long lastQueueId = 0;

    public static synchronized SendPacketService getInstance() {
        if (instance == null) {
            instance = new SendPacketService();
        }
        return instance;
    }

    /**
     * Synchronized like getQueue, so the map and the counter are guarded by the service's lock
     * whichever thread calls.
     */
    public synchronized long createQueue(PacketSenderImpl sender) {
        long queueId = ++lastQueueId;
        SendQueue queue = new SendQueue(queueId, sender);
        // The queue becomes the sender's listener before it is published in the map, so no packet
        // reaches this sender while nobody is listening.
        sender.setListener(queue);
        queues.put(queueId, queue);
        return queueId;
    }

    /**
     * Returns at once; the packet is queued later on the main thread. An unknown queueId reports
     * the packet as failed to its listener instead of queueing it.
     */
    public void sendPacket(final Packet packet, final long queueId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                SendQueue queue = getQueue(queueId);
                if (queue == null) {
                    Log.e(TAG, "No queue " + queueId + " for packet " + packet.getId());
                    if (packet.getListener() != null) {
                        packet.getListener().onSendFailed(packet.getId(), queueId);
                    }
                    return;
                }
                // Added at the tail. sendNext() starts it only if nothing is in flight; otherwise
                // it waits for the current packet's outcome.
                queue.pending.add(packet);
                queue.sendNext();
            }
        });
    }

    /**
     * Empties the queue and cancels the packet in flight without telling any listener. The queue
     * stays registered and takes new packets afterwards.
     */
    public void cancelAllPackets(final long queueId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                SendQueue queue = getQueue(queueId);
                if (queue != null) {
                    queue.pending.clear();
                    queue.cancelCurrent();
                }
            }
        });
    }

    /**
     * Removes every pending packet with this id. If the packet in flight has the id, it is
     * cancelled and the next one starts. Matching is on the getId() string.
     */
    public void cancelPacket(final String packetId, final long queueId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                SendQueue queue = getQueue(queueId);
                if (queue == null) {
                    return;
                }
                for (Iterator<Packet> it = queue.pending.iterator(); it.hasNext(); ) {
                    if (it.next().getId().equals(packetId)) {
                        it.remove();
                    }
                }
                if (queue.current != null && queue.current.getId().equals(packetId)) {
                    queue.cancelCurrent();
                    // Needed here but not in cancelAllPackets, because pending may still hold
                    // packets, and with current now null nothing else would start them.
                    queue.sendNext();
                }
            }
        });
    }

    /**
     * Shares createQueue's lock, so a lookup never sees a half-updated map.
     */
    private synchronized SendQueue getQueue(long queueId) {
        return queues.get(queueId);
    }

    private static void onMain(Runnable r) {
        // The Runnable runs later even when the caller is already on the main thread, so none of
        // these methods finishes its work synchronously.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Receives the sender's outcome for the packet in flight, tells that packet's listener and
     * moves on to the next. An outcome for a packet no longer in flight (cancelled) is dropped.
     */
    private static class SendQueue implements PacketSenderListener {
        final long id;
        final PacketSenderImpl sender;
        final LinkedList<Packet> pending = new LinkedList<>();
        /**
         * The packet in flight, or null. It is read and written only inside Runnables posted to
         * the main thread.
         */
        Packet current;

        SendQueue(long id, PacketSenderImpl sender) {
            this.id = id;
            this.sender = sender;
        }

        void sendNext() {
            // The null check keeps one packet in flight per queue. poll() takes from the head, so
            // packets leave in the order they were added.
            if (current == null && !pending.isEmpty()) {
                current = pending.poll();
                // current is set before the packet goes to the sender, so isCurrent can match any
                // outcome the sender reports for it.
                sender.sendPacket(current);
            }
        }

        void cancelCurrent() {
            if (current != null) {
                // current is cleared before sender.cancel(). Any outcome the sender still posts
                // for this packet then fails isCurrent and is dropped.
                current = null;
                sender.cancel();
            }
        }

        /**
         * Takes the finished packet out of flight and returns its listener, which may be null.
         */
        private SendPacketServiceListener finish() {
            // Callers check that current is set first; with current null, this line would throw
            // NullPointerException.
            SendPacketServiceListener listener = current.getListener();
            current = null;
            return listener;
        }

        private boolean isCurrent(String packetId) {
            return current != null && current.getId().equals(packetId);
        }

        @Override
        public void onSendComplete(final String packetId, final String response) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Drops outcomes for a packet that was cancelled or already finished, such as
                    // a late reply after cancelPacket, so such an outcome cannot finish whichever
                    // packet is now in flight.
                    if (isCurrent(packetId)) {
                        SendPacketServiceListener listener = finish();
                        if (listener != null) {
                            listener.onSendComplete(packetId, id, response);
                        }
                        // Called after the listener returns, so the listener runs before the next
                        // packet is handed to the sender.
                        sendNext();
                    }
                }
            });
        }

        @Override
        public void onSendFailed(final String packetId) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // Same id check as for a success: a failure reported after a cancel neither
                    // reaches the listener nor starts another packet.
                    if (isCurrent(packetId)) {
                        SendPacketServiceListener listener = finish();
                        if (listener != null) {
                            listener.onSendFailed(packetId, id);
                        }
                        sendNext();
                    }
                }
            });
        }

        @Override
        public void onSendSms(final List<String> smsTexts, final String phoneNumber) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    // This outcome carries no packet id, so it is matched only by some packet
                    // being in flight and applies to whichever packet current holds. With nothing
                    // in flight, the texts are dropped.
                    if (current != null) {
                        SendPacketServiceListener listener = finish();
                        if (listener != null) {
                            listener.onSmsSend(smsTexts, phoneNumber);
                        } else {
                            // Nobody to hand the texts to: they go to the SMS queue, as every
                            // listener does with them.
                            RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
                        }
                        // Follows the same order as the other outcomes: the listener or the SMS
                        // queue gets the texts first, then the next packet starts.
                        sendNext();
                    }
                }
            });
        }
    }
}
