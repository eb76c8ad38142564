package com.renvatro.android.smartpanicsNG.features.common.usecase;

/**
 * The settings test screen cancels this on leaving but never starts it (its login step runs in
 * TestUseCaseWrapper), so there is nothing in flight to stop.
 */
public class TryLoginUseCase {

    public void cancel() {
    }
}
