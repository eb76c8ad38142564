/*
 * Rx use case that queries the mobiles service with the filter map turned into the server's JSON
 * filter string.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Lists the group's mobiles matching the filters (e.g. tip_nTipo 3, the pets).
 */
public class GroupUseCase extends UseCase<MovilesEntity> {

    private HashMap<String, String> filters = new HashMap<>();

    public GroupUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    /**
     * Keeps the caller's map itself, so changes to it before execute appear in the request;
     * HashMap order leaves the order of the filter array unspecified.
     */
    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }

    @Override
    protected Observable<MovilesEntity> buildUseCaseObservable() {
        return ServiceGenerator.getMovilService().getMoviles(toFilter(filters));
    }
}
