// Stand-in for the Flic button SDK (io.flic.poiclib), which is a device SDK that cannot be had
// here. Only the members the app calls exist.
package io.flic.poiclib;

/**
 * Listener with empty callbacks, so a subclass overrides only what it needs.
 */
public class FlicButtonAdapter extends FlicButtonListener {

    @Override
    public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isSingleClick, boolean isHold) {
    }

    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int errorCode, boolean wasDisconnectRequested) {
    }
}
