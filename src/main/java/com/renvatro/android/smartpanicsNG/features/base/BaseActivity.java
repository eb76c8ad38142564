package com.renvatro.android.smartpanicsNG.features.base;

/**
 * Contracts shared by the app's screens.
 */
public class BaseActivity {

    /**
     * Told when the module configuration changed, so the screen can rebuild what depends on it.
     */
    public interface OnModuleConfigurationListener {
        void onConfigurationUpdated();
    }
}
