package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

/**
 * Reads the "mailsender" parameter row. No screen reads the value, so only the outcome is
 * reported.
 */
public class GetMailSenderUseCase extends CallUseCase<JsonObject> {

    public void execute(NetworkResponseListener listener) {
        enqueue(ServiceGenerator.getRestService().getMailSender(AppParams.REST_MAIL_SENDER_NAME), 2, listener);
    }

    @Override
    protected void onBody(JsonObject body) {
    }
}
