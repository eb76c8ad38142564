/*
 * Asks the server for its enabled modules through CallUseCase, with service id 1, and saves two
 * flags in the modules preferences.
 */
package com.renvatro.android.smartpanicsNG.features.common.usecase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;

/**
 * Reads which server modules are enabled and stores the AWCC and video flags (1 when the module's
 * node is listed, 0 otherwise).
 */
public class GetModulesUseCase extends CallUseCase<JsonArray> {

    public void execute(NetworkResponseListener listener) {
        enqueue(ServiceGenerator.getRestService().getModules(), 1, listener);
    }

    @Override
    protected void onBody(JsonArray modules) {
        int awcc = 0;
        int video = 0;
        for (JsonElement module : modules) {
            String id = module.getAsJsonObject().get("id").getAsString();
            // Matching ignores case and repeated ids do no harm; an empty array leaves both at 0,
            // so both flags are saved as disabled.
            if (id.equalsIgnoreCase("AWCC")) awcc = 1;
            if (id.equalsIgnoreCase("VIDEO")) video = 1;
        }
        // Written only after the loop, so a module without an id throws first, keeps the previous
        // flags and the listener gets onError.
        ModulesSharedPreferenceRepository.setAwccEnabled(awcc);
        ModulesSharedPreferenceRepository.setVideoModuleEnabled(video);
    }
}
