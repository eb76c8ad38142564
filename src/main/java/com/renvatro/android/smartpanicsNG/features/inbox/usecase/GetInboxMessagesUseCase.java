/*
 * Chains two calls to the message service. The first lists the devices of the configured group and
 * account. The second lists the messages addressed to the device whose IMEI matches this phone.
 * The response rows are decoded with Gson and archived ones are dropped. The unread count is
 * written to the global data as a side effect of that mapping step.
 */
package com.renvatro.android.smartpanicsNG.features.inbox.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.MessageService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Loads this device's inbox as InboxManager does: finds the device among the group's accounts by
 * its IMEI, then lists the messages sent to it. Archived ("2") messages are left out, and the
 * unread count is stored in the global data before the list is delivered.
 */
public class GetInboxMessagesUseCase extends UseCase<List<MessageEntity>> {

    public GetInboxMessagesUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    @Override
    protected Observable<List<MessageEntity>> buildUseCaseObservable() {
        final MessageService service = ServiceGenerator.getMessageService();
        // The filter is a JSON array of property/value pairs. Group and account ids are inserted
        // unquoted, so they go in as JSON numbers, while the message filter below quotes its
        // values. For example, group 7 and account 12 give
        // [{"property":"GrupoId","value":7},{"property":"CuentaId","value":12}].
        String filter = "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId()
                + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]";
        // findUserId runs inside flatMap. A device missing from the list, or a response that is
        // not the expected JSON, becomes an error of the observable instead of a message request.
        return service.getDispositivos(filter)
                .flatMap(dispositivos -> service.getMessages("[{\"property\":\"ToTypeId\",\"value\":\"3067\"},"
                        + "{\"property\":\"ToId\",\"value\":\"" + findUserId(dispositivos) + "\"}]"))
                .map(this::toInbox);
    }

    /**
     * Returns the id of the first row that parses and whose IMEI equals this device's. Rows that
     * fail to parse are skipped.
     */
    private String findUserId(String dispositivos) throws Exception {
        String imei = ToolBox.getDeviceImei(RenvaTroApplication.getAppContext());
        JSONArray rows = new JSONObject(dispositivos).getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            SmartPanic smart = new SmartPanic();
            if (smart.parseJson(rows.getJSONObject(i)) && smart.getImei().equals(imei)) {
                return smart.getId();
            }
        }
        throw new NoSuchElementException("No account for this device");
    }

    private List<MessageEntity> toInbox(JsonObject response) {
        List<MessageEntity> rows = new Gson().fromJson(response.get("rows"),
                new TypeToken<List<MessageEntity>>() { }.getType());
        List<MessageEntity> inbox = new ArrayList<>();
        int unread = 0;
        for (MessageEntity message : rows) {
            if (!"2".equals(message.getStatus())) {
                inbox.add(message);
                if (!message.getRead()) unread++;
            }
        }
        RenvaTroApplication.getAppGlobalData().setInboxUnreadMessages(unread);
        return inbox;
    }
}
