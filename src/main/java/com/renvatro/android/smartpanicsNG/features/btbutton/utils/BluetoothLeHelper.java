/*
 * Keeps one process-wide GATT link to a BLE button and turns its notifications into listener
 * calls. Callers take the singleton, call initialize to get the adapter, then connect with the
 * saved address; connect returns false until initialize has succeeded. From there gattCallback
 * drives everything: a connection starts service discovery, discovery queues one descriptor write
 * per notifying characteristic, and each finished write starts the next. Every later notification,
 * and every disconnect, is posted to the main thread for the listener. The listener, the open
 * BluetoothGatt and the descriptor queue are shared by all callers of the singleton.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GATT connection to the saved BLE panic button, shared by ValrtService and BTAlarmReceiver. Once
 * connected it subscribes to every notifying characteristic of the button; a notification is a
 * press. The "uuid" the app saves for the button is its Bluetooth address.
 */
public class BluetoothLeHelper {

    private static final String TAG = BluetoothLeHelper.class.getSimpleName();
    /**
     * Standard Client Characteristic Configuration descriptor. setCharacteristicNotification only
     * enables notifications on the phone side, and writing the enable value here turns them on at
     * the button.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Callbacks of the button link, delivered on the main thread.
     */
    public interface ButtonListener {
        void onButtonPressed();

        void onDisconnected();
    }

    /**
     * Created on the first getInstance call and never replaced, so every caller shares one
     * adapter, one link and one listener.
     */
    private static BluetoothLeHelper instance;

    private final Context context;
    /**
     * Posts callbacks to the main thread, so listener code runs there rather than on the thread
     * that delivers GATT callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Address of the current bluetoothGatt. connect compares against it to decide whether to reuse
     * the link. close leaves it set, but connect also requires a non-null bluetoothGatt.
     */
    private String deviceAddress;
    private ButtonListener listener;
    /**
     * Descriptor writes still to send. onServicesDiscovered fills it and writeNextDescriptor
     * drains it from the head.
     */
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<>();

    private BluetoothLeHelper(Context context) {
        // Uses the application context, so the singleton does not hold on to the service or
        // receiver that created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothLeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothLeHelper(context);
        }
        return instance;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public boolean initialize() {
        // The adapter is fetched once and cached, so later calls only repeat the null check.
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                bluetoothAdapter = manager.getAdapter();
            }
        }
        return bluetoothAdapter != null;
    }

    /**
     * Connects, or reconnects the existing link, to the button at this address. False when the
     * connection cannot be started.
     */
    public boolean connect(String address) {
        // checkBluetoothAddress accepts only upper-case, colon-separated hex. For example,
        // "00:11:22:AA:BB:CC" passes and "00:11:22:aa:bb:cc" returns false here.
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // For the same button, the existing BluetoothGatt object is asked to reconnect instead of
        // a new one being opened.
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            return bluetoothGatt.connect();
        }
        // The link to a different address is released first, so at most one GATT link is open.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, which makes a single direct attempt. Retrying after a failure is
        // left to the callers.
        bluetoothGatt = device.connectGatt(context, false, gattCallback);
        deviceAddress = address;
        // connectGatt can return null, and then the result is false.
        return bluetoothGatt != null;
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Sends the head of the queue. When the queue is empty it does nothing, which ends the write
     * chain.
     */
    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!pendingDescriptors.isEmpty()) {
            gatt.writeDescriptor(pendingDescriptors.remove(0));
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to " + deviceAddress);
                // Characteristics are known only after discovery, so subscribing waits for
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Disconnected from " + deviceAddress);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Clears writes left over from an earlier discovery, for example before a reconnect,
            // so that only this link's descriptors are sent.
            pendingDescriptors.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        // A notifying characteristic without this descriptor is enabled on the
                        // phone side only, and no write is queued for it.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            pendingDescriptors.add(descriptor);
                        }
                    }
                }
            }
            // Starts the chain. With three notifying characteristics, the first write goes out
            // here, and the second and third go out from onDescriptorWrite.
            writeNextDescriptor(gatt);
        }

        // GATT takes one descriptor write at a time, so the next starts when the last completes.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not examined, so a failed write still moves the chain on to the next
            // descriptor.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The characteristic and its value are not read, so a notification on any subscribed
            // characteristic counts as one press.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onButtonPressed();
                    }
                }
            });
        }
    };
}
