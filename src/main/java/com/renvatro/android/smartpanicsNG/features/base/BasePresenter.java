package com.renvatro.android.smartpanicsNG.features.base;

/**
 * A presenter attached to one view at a time.
 */
public interface BasePresenter<V> {

    void takeView(V view);

    void dropView();
}
