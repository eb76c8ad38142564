package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Base of the Rx use cases: the request runs on subscribeOn and its results arrive on observeOn.
 * The request is built when execute is called, so setters made before each execute apply to that
 * call only. Every execution is kept until dispose(), so repeated executions on one instance all
 * complete; dispose() drops those in flight and leaves the use case usable.
 */
public abstract class UseCase<T> {

    private final Scheduler subscribeOn;
    private final Scheduler observeOn;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected UseCase(Scheduler subscribeOn, Scheduler observeOn) {
        this.subscribeOn = subscribeOn;
        this.observeOn = observeOn;
    }

    protected abstract Observable<T> buildUseCaseObservable();

    public void execute(DisposableObserver<T> observer) {
        disposables.add(buildUseCaseObservable()
                .subscribeOn(subscribeOn)
                .observeOn(observeOn)
                .subscribeWith(observer));
    }

    public void dispose() {
        disposables.clear();
    }

    /**
     * The list filter the server takes: [{"property":key,"value":value},…].
     */
    protected static String toFilter(Map<String, String> filters) {
        JsonArray array = new JsonArray();
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("property", entry.getKey());
            item.addProperty("value", entry.getValue());
            array.add(item);
        }
        return array.toString();
    }
}
