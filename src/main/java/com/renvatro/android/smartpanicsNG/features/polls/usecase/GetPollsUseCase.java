/*
 * Turns the current filter map into the service's filter form through the inherited toFilter and
 * requests the matching polls.
 */
package com.renvatro.android.smartpanicsNG.features.polls.usecase;

import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Lists the polls matching the filters (the device's IMEI and the unanswered state).
 */
public class GetPollsUseCase extends UseCase<PollsEntity> {

    /**
     * Starts empty, so a request made without setFilters passes an empty map.
     */
    private HashMap<String, String> filters = new HashMap<>();

    public GetPollsUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    /**
     * Replaces the map instead of merging into it. buildUseCaseObservable reads whichever map is
     * set when it runs.
     */
    public void setFilters(HashMap<String, String> filters) {
        this.filters = filters;
    }

    @Override
    protected Observable<PollsEntity> buildUseCaseObservable() {
        return ServiceGenerator.getPollsService().getPolls(toFilter(filters));
    }
}
