/*
 * Fetches the inbox message list from the server in two HTTP steps and reports it to an
 * InboxManagerListener. A single shared instance uses the running flag to refuse overlapping
 * queries. The first query resolves this device's user id by matching its IMEI against the
 * accounts of the configured group and account, caches it, then fetches the messages addressed to
 * it. Later queries go straight to the message fetch. The listener receives either the messages
 * whose status is not "2" with their unread count, or an error.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Message;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InboxManager {

    /**
     * Created lazily on the first getInstance call and not reset in this class, so the cached
     * userId carries over between queries.
     */
    private static InboxManager selfInstance;
    HttpGetRequest requestInitData, requestGetData;
    InboxManagerListener	    listener;
    private String userId;
    private ArrayList<Message> lista;
    /**
     * Set by query and cleared when a response is handled or cancelRequests runs. While it is
     * true, getInstance keeps the current context and query rejects new callers.
     */
    public boolean running = false;
    public Context context;

    /**
     * The context is replaced only when no query is running, so a request in flight keeps the
     * context it started with.
     */
    public static InboxManager getInstance(Context context) {
        if (selfInstance == null)
            selfInstance = new InboxManager();
        if(!selfInstance.running)
            selfInstance.context = context;
        return selfInstance;
    }

    /**
     * A second query while one runs does not replace the listener; the new caller gets an
     * immediate error callback instead.
     */
    public void query(InboxManagerListener listener) {
        if (!running) {
            this.listener = listener;
            running = true;
            if (userId != null)
                getData();
            else
                initData();
        }
        else {
            listener.onInboxManagerError();
        }
    }

    private void initData() {//SEARCH UserId

        final String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        // The filter is a URL-encoded JSON array of property/value pairs matching the configured
        // group id and account id, and limit=1000 caps the accounts returned.
        String url = RenvaTroApplication.getAppServerData().getIp()+":"+port+"/rest/search/smartpaniccuenta?limit=1000&filter="+
                Uri.encode("[{\"property\":\"GrupoId\",\"value\":"+RenvaTroApplication.getAppConfigData().getGrupoId()+"},{\"property\":\"CuentaId\",\"value\":"+RenvaTroApplication.getAppConfigData().getAccountId()+"}]")+Util.getTimeStampParam(false);
        Log.i("MESSAGES", url);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        requestInitData = new HttpGetRequest(url, token, new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean requestResult, String responseString) {

                if (requestResult) {
                    try {
                        // The first account whose IMEI equals the device IMEI supplies userId and
                        // hands over to getData, which clears running when its response is
                        // handled.
                        String imei = ToolBox.getDeviceImei(context);
                        Log.d("JSON", responseString);
                        JSONObject json = new JSONObject(responseString);

                        JSONArray items = json.getJSONArray("rows");
                        for (int i=0; i<items.length(); i++) {
                            SmartPanic smart = new SmartPanic();
                            if(!smart.parseJson(items.getJSONObject(i)))
                                break;
                            if(smart.getImei().equals(imei)) {
                                userId = smart.getId();
                                getData();
                                return;
                            }
                        }
                        // No account of this device (or a row that does not parse).
                        onError();
                        running = false;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        onError();
                        running = false;
                    }
                }
                else {
                    onError();
                    running = false;
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });
        requestInitData.execute();
    }

    public void onError() {
        if(listener != null)
            listener.onInboxManagerError();
    }

    /**
     * Cancels whichever requests exist and clears running so the next query can start.
     */
    public void cancelRequests() {
        running = false;
        if (requestGetData != null) {
            requestGetData.cancel();
        }
        if (requestInitData != null) {
            requestInitData.cancel();
        }
    }

    public void getData(){

        // Without a resolved user id no request is made and the manager is freed for another
        // query.
        if (userId == null) {
            running = false;
            return;
        }

        final String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        String url = RenvaTroApplication.getAppServerData().getIp()+":"+port+"/rest/search/message?filter="+
                Uri.encode("[{\"property\":\"ToTypeId\",\"value\":\"3067\"},{\"property\":\"ToId\",\"value\":\""+userId+"\"}]")+Util.getTimeStampParam(false);

        Log.d("INBOX", url);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        requestGetData = new HttpGetRequest(url, token,  new HttpRequestListener() {

            @Override
            public void onProgressUpdated(int percent) {

            }

            @Override
            public void onRequestFinished(boolean requestResult, String responseString) {

                // If the context has been cleared, the response is dropped without calling the
                // listener.
                if (context == null) {
                    running = false;
                    return;
                }

                // A new list is built for each response, so a list already handed to a listener is
                // not changed by later queries.
                lista = new ArrayList<>();
                if(requestResult){
                    try {
                        Log.d("INBOX", responseString);
                        JSONObject json = new JSONObject(responseString);
                        JSONArray rows = json.getJSONArray("rows");
                        int unreadCount = 0;
                        for (int i = 0; i<rows.length(); i++) {

                            Message msg = new Message();
                            msg.parseJSON(rows.getJSONObject(i));
                            // Status "2" is the value InboxMainFragment writes when archiving;
                            // such rows are neither listed nor counted. For example, three rows
                            // with statuses 0, 1 and 2, of which only the first is unread, give a
                            // list of two and an unread count of 1.
                            if (!msg.getStatus().equals("2")) {//No Archivado.
                                lista.add(msg);
                                if (!msg.getRead())
                                    unreadCount++;
                            }
                        }

                        listener.onInboxManagerUpdate(lista, unreadCount);

                    } catch (NullPointerException e) {
                        onError();
                    }
                    catch (Exception e) {
                        onError();
                        e.printStackTrace();
                    }
                }
                else {
                    onError();
                }
                // Cleared after every outcome handled here, success or error, so the next query
                // can proceed.
                running = false;
            }
        });
        requestGetData.execute();
    }

    public interface InboxManagerListener  {
        void onInboxManagerError();
        void onInboxManagerUpdate(ArrayList<Message> resultado, int unreadCount);
    }


}
