package com.renvatro.android.smartpanicsNG.features.home;

/**
 * EventBus event asking the home screen to check whether its configuration changed.
 */
public class CheckConfigurationChangeEvent {
}
