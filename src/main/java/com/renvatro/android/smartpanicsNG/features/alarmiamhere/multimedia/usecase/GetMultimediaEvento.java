/*
 * A use case that fetches the media list of one event through the event service that
 * ServiceGenerator provides. The two schedulers go unchanged to the UseCase base.
 * buildUseCaseObservable returns the service call for the event id stored at construction.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model.EventoMultimedia;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Lists the audio, picture and video files sent with an event.
 */
public class GetMultimediaEvento extends UseCase<List<EventoMultimedia>> {

    private final String eventoId;

    public GetMultimediaEvento(Scheduler subscribeOn, Scheduler observeOn, String eventoId) {
        super(subscribeOn, observeOn);
        this.eventoId = eventoId;
    }

    @Override
    protected Observable<List<EventoMultimedia>> buildUseCaseObservable() {
        return ServiceGenerator.getAlertaEventoEstoyAquiService().getMultimediaEvento(eventoId);
    }
}
