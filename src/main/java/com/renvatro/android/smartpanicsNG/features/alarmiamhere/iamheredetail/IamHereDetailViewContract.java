package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import org.osmdroid.util.GeoPoint;

/**
 * Passive view of the "I'm here" event detail, driven by IamHereDetailPresenter.
 */
public interface IamHereDetailViewContract {
    void showRetry(boolean show);

    void setLoadingIndicator(boolean active);

    void showMainView(boolean show);

    void showLayTexto(boolean show);

    void setTexto(String s);

    void setTextAddress(String s);

    void setTextAccuracy(String s);

    void enableBtnVideo(boolean enable);

    void enableBtnAudio(boolean enable);

    void enableBtnImg(boolean enable);

    /**
     * A null point means the event has no location.
     */
    void dibujarMapa(GeoPoint geoPointEvento, long accuracy);
}
