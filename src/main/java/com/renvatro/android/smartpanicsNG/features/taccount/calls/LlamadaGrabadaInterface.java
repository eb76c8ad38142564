package com.renvatro.android.smartpanicsNG.features.taccount.calls;

/**
 * Row click of LlamadaGrabadaCuentaAdapter; the position may be RecyclerView.NO_POSITION.
 */
public interface LlamadaGrabadaInterface {
    void requestAudioPlay(int position);
}
