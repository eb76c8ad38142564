// Stand-in for the Flic button SDK (io.flic.poiclib), which is a device SDK that cannot be had
// here. Only the members the app calls exist, plus press(), which a run or a test calls in place
// of a finger on the button.
package io.flic.poiclib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A paired button. Its events go to the registered listeners on the main thread, as the SDK
 * delivers them.
 */
public class FlicButton {

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final String bdAddr;
    private final String name;
    private int connectionState = STATE_DISCONNECTED;
    private final List<FlicButtonListener> listeners = new ArrayList<>();

    FlicButton(String bdAddr, String name) {
        this.bdAddr = bdAddr;
        this.name = name;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public String getName() {
        return name;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void addEventListener(FlicButtonListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeEventListener(FlicButtonListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The button is taken to be in range: it connects at once and reports onConnect.
     */
    public void connect() {
        connectionState = STATE_CONNECTING;
        dispatch(new Runnable() {
            @Override
            public void run() {
                connectionState = STATE_CONNECTED;
                for (FlicButtonListener l : copyListeners()) {
                    l.onConnect(FlicButton.this);
                }
            }
        });
    }

    /**
     * The LED flash of the hardware; this stand-in has no LED.
     */
    public void setLED(int onTime, int offTime, int repeat, int delay) {
    }

    /**
     * Simulates a press: a single click, or a hold when hold is true, reported to every listener
     * through onButtonClickOrHold as a live (not queued) event.
     */
    public void press(final boolean hold) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (FlicButtonListener l : copyListeners()) {
                    l.onButtonClickOrHold(FlicButton.this, false, 0, !hold, hold);
                }
            }
        });
    }

    private List<FlicButtonListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    private static void dispatch(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
