// Stand-in for the Flic button SDK (io.flic.poiclib), which is a device SDK that cannot be had
// here. Only the members the app calls exist, plus addButton(), which stands for pairing a button
// so that a run or a test has one to press.
package io.flic.poiclib;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the paired buttons, keyed by Bluetooth address.
 */
public class FlicManager {

    private static FlicManager manager;

    private final Map<String, FlicButton> buttons = new LinkedHashMap<>();

    private FlicManager() {
    }

    /**
     * Creates the manager once; later calls keep the buttons already paired.
     */
    public static synchronized void init(Context context, String appId, String appSecret) {
        if (manager == null) {
            manager = new FlicManager();
        }
    }

    /**
     * Null until init has run.
     */
    public static synchronized FlicManager getManager() {
        return manager;
    }

    public synchronized List<FlicButton> getKnownButtons() {
        return new ArrayList<>(buttons.values());
    }

    /**
     * Pairs a button (or returns the one already paired at that address), disconnected until
     * connect() is called.
     */
    public synchronized FlicButton addButton(String bdAddr, String name) {
        FlicButton button = buttons.get(bdAddr);
        if (button == null) {
            button = new FlicButton(bdAddr, name);
            buttons.put(bdAddr, button);
        }
        return button;
    }
}
