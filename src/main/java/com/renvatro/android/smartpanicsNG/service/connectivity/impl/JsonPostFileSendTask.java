/*
 * Uploads the file whose path is the packet's data as a multipart POST through the generic
 * Retrofit service from ServiceGenerator, then reports the outcome to the owning PacketSender.
 * execute() builds the request and enqueues it, keeping the Call in caller so cancel() can abort
 * it. genericCallback turns the HTTP result or transport error into a single onSendTaskFinished
 * call.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;
import com.renvatro.android.smartpanicsNG.networking.retrofit.GenericService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

import java.io.File;
import java.net.MalformedURLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JsonPostFileSendTask extends SendTask {
    String url;
    String token;
    /**
     * Null until execute() runs, so cancel() before that does nothing.
     */
    Call<Object> caller;

    public JsonPostFileSendTask(PacketSender packetSender, Packet packet, String  url, String token) {
        super(packetSender, packet);
        this.url = url;
        this.token = token;
    }

    Callback genericCallback = new Callback() {

        @Override
        public void onResponse(Call call, Response response) {
            Gson gson = new Gson();
            // Only an exact 200 counts as success, so a 201 or 204 takes the failure path and
            // triggers the sender's retry logic.
            if (response.code() == 200)
                packetSender.onSendTaskFinished(true, gson.toJson(response.body()));
            else
                packetSender.onSendTaskFinished(false, gson.toJson(response.body()));
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // A Throwable without a message still yields a non-null response text.
            packetSender.onSendTaskFinished(false, t.getMessage() == null? "Ocurrió un error" : t.getMessage());
        }
    };

    @Override
    public void cancel() {
        if (caller != null) {
            caller.cancel();
        }
    }

    @Override
    public void execute() {
        File file = new File(packet.getData());
        String filteredUrl = url;
        try {
            // Strips the Oauth_Token query parameter before the upload; if the URL can't be
            // parsed, the original url is sent unchanged.
            filteredUrl = StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        GenericService  genericService = ServiceGenerator.getGenericService();
        RequestBody fileBody = RequestBody.create(MediaType.parse(packet.getContentType()), file);
        // The multipart field is named "filename" and carries the file's own name and the packet's
        // content type.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("filename", file.getName(), fileBody);
        caller = genericService.upload(filteredUrl, fileToUpload);
        caller.enqueue(genericCallback);
    }
}
