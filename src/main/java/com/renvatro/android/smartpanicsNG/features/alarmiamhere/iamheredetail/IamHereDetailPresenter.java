/*
 * Presents one event: it fills the view from the event's fields and loads the event's multimedia
 * through the injected use case. takeView must come before initialize, since every step calls the
 * view. initialize shows or hides the user text, draws the map from the GPS strings, and sets the
 * accuracy line and a placeholder address, which the reverse geocoder later replaces. It then runs
 * the multimedia fetch, which splits URLs by type into three lists and enables the matching
 * buttons, or shows retry on error. The activity reads those lists when a button is clicked.
 * dropView disposes the fetch and cancels geocoding.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import android.text.TextUtils;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model.EventoMultimedia;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase.GetMultimediaEvento;
import com.renvatro.android.smartpanicsNG.features.base.BasePresenter;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoder;
import com.renvatro.android.smartpanicsNG.utils.ReverseGeocoderListener;

import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class IamHereDetailPresenter implements BasePresenter<IamHereDetailViewContract> {
    private IamHereDetailViewContract view;
    private GetMultimediaEvento getMultimediaEvento;
    private Evento evento;
    /**
     * Holds the current reverse-geocoding task so that it can be cancelled on a new lookup or in
     * dropView.
     */
    private ReverseGeocoder directionsTask;

    /**
     * Each list is rebuilt on every successful fetch and stays null until the first one.
     */
    private ArrayList<String> urlVideos;
    private ArrayList<String> urlImg;
    private ArrayList<String> urlAudio;

    public IamHereDetailPresenter(GetMultimediaEvento getMultimediaEvento, Evento evento) {
        this.getMultimediaEvento = getMultimediaEvento;
        this.evento = evento;
    }

    @Override
    public void takeView(IamHereDetailViewContract view) {
        this.view = view;
    }

    public void initialize() {
        showOrHideTexto();

        dibujarMapa();
        setDirectionTexts();

        getMultimediaEvento();
    }


    @Override
    public void dropView() {
        getMultimediaEvento.dispose();
        if (directionsTask != null) {
            directionsTask.cancel();
        }
    }

    /**
     * Empty or null latitude, longitude or accuracy hides the map.
     */
    private void dibujarMapa() {
        String latitudEvento = evento.getGpsRLatitud();
        String longitudEvento = evento.getGpsRLongitud();
        String reliabilityEvento = evento.getGpsRAccuracy();

        if(TextUtils.isEmpty(latitudEvento) || TextUtils.isEmpty(longitudEvento) || TextUtils.isEmpty(reliabilityEvento)){
            view.dibujarMapa(null, 0);
        } else {
            // Non-numeric coordinate strings make parseDouble throw NumberFormatException.
            GeoPoint geoPointEvento = new GeoPoint(Double.parseDouble(latitudEvento), Double.parseDouble(longitudEvento));

            // Accuracy is parsed as a float and truncated, so "35.7" becomes 35 meters.
            view.dibujarMapa(geoPointEvento, (int) Float.parseFloat(reliabilityEvento));
        }
    }

    private void setAccuracyText(){
        String strAccuracy = RenvaTroApplication.getAppContext().getResources().getString(R.string.accuracy) + ": ";
        // A null or empty accuracy shows "N/A"; otherwise the raw string gets an "m" suffix, so
        // "12.5" is shown as "12.5m".
        if(evento.getGpsRAccuracy() == null || evento.getGpsRAccuracy().equals("")){
            strAccuracy += "N/A";
        } else {
            strAccuracy += evento.getGpsRAccuracy() +"m";
        }
        view.setTextAccuracy(strAccuracy);
    }

    private void showOrHideTexto() {
        // The event text must be non-null; an empty text hides the whole text layout.
        if (!evento.getText().equals("")) {
            view.showLayTexto(true);
            view.setTexto(evento.getText());
        } else {
            view.showLayTexto(false);
        }
    }

    /**
     * The main view stays hidden until a result arrives, and on error only retry is shown. The
     * activity's retry button calls this again.
     */
    public void getMultimediaEvento(){
        view.setLoadingIndicator(true);
        view.showMainView(false);

        getMultimediaEvento.execute(new DisposableObserver<List<EventoMultimedia>>() {
            @Override
            public void onNext(List<EventoMultimedia> multimedia) {
                createMultimediaArrays(multimedia);
                setMultimediaBtnEnableDisable();

                view.setLoadingIndicator(false);
                view.showMainView(true);
            }

            @Override
            public void onError(Throwable e) {
                view.setLoadingIndicator(false);
                view.showRetry(true);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * All three lists are replaced, so a retry never mixes in earlier results. Matching is exact
     * and case-sensitive: types other than MP3, JPG and MP4 are ignored, and a null type throws
     * inside the switch.
     */
    public void createMultimediaArrays(List<EventoMultimedia> multimedia) {
        urlVideos = new ArrayList<>();
        urlImg = new ArrayList<>();
        urlAudio = new ArrayList<>();

        for (EventoMultimedia media : multimedia) {
            String tipo = media.getRxiCTipo();
            switch (tipo) {
                case "MP3":
                    urlAudio.add(media.getUrlMedia());
                    break;
                case "JPG":
                    urlImg.add(media.getUrlMedia());
                    break;
                case "MP4":
                    urlVideos.add(media.getUrlMedia());
                    break;
            }
        }
    }

    /**
     * Each button is enabled exactly when its list is non-empty.
     */
    public void setMultimediaBtnEnableDisable(){
        if(urlVideos.size() > 0){
            view.enableBtnVideo(true);
        } else {
            view.enableBtnVideo(false);
        }

        if(urlAudio.size() > 0){
            view.enableBtnAudio(true);
        } else {
            view.enableBtnAudio(false);
        }

        if(urlImg.size() > 0) {
            view.enableBtnImg(true);
        } else {
            view.enableBtnImg(false);
        }
    }



    /**
     * The address shows "N\A" until the geocoder reports. The lookup starts only when both
     * coordinates are non-null; empty strings still trigger one.
     */
    public void setDirectionTexts() {
        // seteando Accuracy
        setAccuracyText();
        // setando la direcion
        String strAddress = RenvaTroApplication.getAppContext().getResources().getString(R.string.address) + ": ";
        strAddress += "N\\A";
        view.setTextAddress(strAddress);

        String latitudEvento = evento.getGpsRLatitud();
        String longitudEvento = evento.getGpsRLongitud();
        if (latitudEvento != null && longitudEvento != null) {
            if (directionsTask != null) {
                directionsTask.cancel();
            }
            directionsTask = new ReverseGeocoder(listener, latitudEvento, longitudEvento);
            directionsTask.execute();
        }
    }

    /**
     * Replaces the placeholder address with the geocoder's result string.
     */
    ReverseGeocoderListener listener = new ReverseGeocoderListener() {
        @Override
        public void onReverseGeocoderAsyncTaskFinished(String result) {
            String strAddress =RenvaTroApplication.getAppContext().getResources().getString(R.string.address) + ": ";
            strAddress += result;
            view.setTextAddress(strAddress);
        }
    };

    /**
     * The getters return the live lists rather than copies, and each is null before the first
     * successful fetch.
     */
    public ArrayList<String> getUrlVideos() {
        return urlVideos;
    }

    public ArrayList<String> getUrlImg() {
        return urlImg;
    }

    public ArrayList<String> getUrlAudio() {
        return urlAudio;
    }
}
