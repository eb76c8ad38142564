package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Saves a message with its new status ("1" read, "2" archived). The message set before each
 * execute is the one that execution sends, so one instance can update several in a row.
 */
public class UpdateMessageStateUseCase extends UseCase<JsonObject> {

    private MessageEntity messageEntity;

    public UpdateMessageStateUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    public void setMessageEntity(MessageEntity messageEntity) {
        this.messageEntity = messageEntity;
    }

    @Override
    protected Observable<JsonObject> buildUseCaseObservable() {
        return ServiceGenerator.getMessageService().updateMessage(messageEntity.getId(), messageEntity);
    }
}
