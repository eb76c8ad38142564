/*
 * Wraps the event service call as a use case. The id must be set with setEventId before execute,
 * because buildUseCaseObservable reads the field when it builds the observable.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Fetches the event an inbox message refers to.
 */
public class GetEventoUseCase extends UseCase<Evento> {

    /**
     * Null until setEventId is called.
     */
    private String eventId;

    public GetEventoUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    protected Observable<Evento> buildUseCaseObservable() {
        return ServiceGenerator.getEventoService().getEvento(eventId);
    }
}
