// Stand-in for the Flic button SDK (io.flic.poiclib), which is a device SDK that cannot be had
// here. Only the members the app calls exist.
package io.flic.poiclib;

/**
 * Receives the events of a button; callbacks arrive on the main thread.
 */
public abstract class FlicButtonListener {

    public abstract void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isHold);

    public abstract void onConnect(FlicButton button);

    public abstract void onDisconnect(FlicButton button, int errorCode, boolean wasDisconnectRequested);
}
