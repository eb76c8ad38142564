package com.renvatro.android.smartpanicsNG.features.common.pet;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Registers a pet (its tag id, name and breed) for the user in the account; the server's reply
 * object is handed on as org.json.
 */
public class PetCreateUseCase extends UseCase<JSONObject> {

    private final JsonObject body = new JsonObject();

    public PetCreateUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    public void setPetCreateBody(String id, String name, String breed, int userId, int accountId) {
        body.addProperty("id", id);
        body.addProperty("name", name);
        body.addProperty("breed", breed);
        body.addProperty("userId", userId);
        body.addProperty("accountId", accountId);
    }

    @Override
    protected Observable<JSONObject> buildUseCaseObservable() {
        return ServiceGenerator.getPetService().createPet(body)
                .map(reply -> new JSONObject(reply.toString()));
    }
}
