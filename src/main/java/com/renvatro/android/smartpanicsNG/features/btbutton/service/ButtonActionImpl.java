/*
 * Keeps panic-button action records on the server under the /rest/p_SpRemoteBtn/ resource. Two
 * filtered GETs look a record up by IMEI or by button UUID, a POST creates a record, a PUT updates
 * one by id and a DELETE removes one. Each method builds its URL from ip, port and a timestamp
 * parameter from Util, attaches the user token read from the app config, and starts the request.
 * The outcome reaches the caller later through the ServiceFinishedListener it passed in, never as
 * a return value.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.net.Uri;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpDeleteRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of {@link ButtonActionService}
 */
public class ButtonActionImpl implements ButtonActionService {

    /**
     * Refers to the GET most recently started by getActionByImei or getButtonAssociation; each of
     * those calls overwrites it.
     */
    private HttpGetRequest mHttpGetRequest;
    private HttpDeleteRequest mHttpDeleteRequest;
    /**
     * Replaced with a new anonymous listener on every create (post) or update (put) call.
     */
    private HttpRequestListener postListener;
    private HttpRequestListener putListener;
    private String ip;
    private String protocol;
    private int port;
    private String uuid;
    private String name;
    private String action;
    private String imei;
    private String id;

    @Override
    public void cancel() {
    }

    @Override
    public void getActionByImei(final ServiceFinishedListener listener,
                                String ip, int port,
                                String imei, String protocol) {
        this.ip = ip;
        this.imei = imei;
        this.protocol = protocol;
        this.port = port;

        // The Formatter writes into sb, so the formatted host and path prefix, the encoded filter
        // and the timestamp all end up in one string.
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.US);

        //Build filter for get action
        try {
            String ips = ip;
            ips = ips.replace(" ", "");

            // The filter becomes {"property":"srb_spimei","value":<imei>}, and Uri.encode
            // percent-escapes it so its braces, quotes and colons survive in the query string.
            JSONObject filter = new JSONObject();
            filter.put("property", "srb_spimei");
            filter.put("value", imei);
            //fill sb
            fmt.format(ips.toLowerCase(Locale.US) + ":" + port + "/rest/p_SpRemoteBtn/?filter=");
            sb.append(Uri.encode(filter.toString()));
            sb.append(Util.getTimeStampParam(false));
        } catch (Exception e) {
            // Any failure while building the URL reports error() and sends nothing. On this path
            // listener must be non-null, because it is called without a check.
            listener.error();
            return;
        }

        //Send the request
        Log.i("PANIC_BUTTON_ACTION_SET", sb.toString());

        // The token is read when the request is built, so a token change after this call does not
        // affect a request already in flight.
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mHttpGetRequest = new HttpGetRequest(sb.toString(), token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // A transport failure (success == false) is reported as error().
                if (success) {
                    Log.d("RenvaTro", response);
                    try {
                        JSONObject jev = new JSONObject(response);
                        // A reply whose "success" field is false, or that has no "success" key
                        // (JSONException below), goes to error().
                        if (jev.getBoolean("success")) {
                            // The caller gets the raw response text rather than the parsed
                            // JSONObject, so it has to parse the reply again to read the records.
                            if (listener != null)
                                listener.finished(response);
                        } else if (listener != null) {
                            listener.error();
                        }

                    } catch (JSONException e) {
                        Log.d("Error parsing btaction", e.getMessage() == null ? "" : e.getMessage());
                        //Error
                        if (listener != null) {
                            listener.error();
                        }

                        e.printStackTrace();
                    }
                } else if (listener != null) {
                    listener.error();
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });
        // The request is only started here; the callback above runs when it completes.
        mHttpGetRequest.execute();


    }

    @Override
    public void forgetAction(final ServiceFinishedListener listener,
                             String ip, int port,
                             String protocol, String id) {
        this.ip = ip;
        this.port = port;
        this.protocol = protocol;
        this.id = id;


        String path = "/rest/p_SpRemoteBtn/" + id;
        String serverString = ip + ":" + port + path;
        serverString += Util.getTimeStampParam(true);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        mHttpDeleteRequest = new HttpDeleteRequest(serverString, token,
                new HttpRequestListener() {
                    @Override
                    public void onRequestFinished(boolean success, String response) {
                        // Only the transport flag is passed on, through the finished(boolean)
                        // overload. The body is never inspected and error() is never called, and
                        // listener must be non-null.
                        listener.finished(success);
                    }

                    @Override
                    public void onProgressUpdated(int percent) {

                    }
                });

        mHttpDeleteRequest.execute();

    }

    @Override
    public void updateActionConfiguration(final ServiceFinishedListener listener,
                                          String ip, int port, String id,
                                          String name, String action,
                                          String uuid, String imei,
                                          String protocol) {
        this.id = id;
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.action = action;
        this.uuid = uuid;
        this.imei = imei;
        this.protocol = protocol;


        // Same URL shape as forgetAction: the record id comes after the collection path.
        String path = "/rest/p_SpRemoteBtn/" + id;
        String serverString = ip + ":" + port + path;
        serverString += Util.getTimeStampParam(true);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Values are quoted so the payload stays valid JSON
        String data = "{" +
                "\"Name\":" + JSONObject.quote(String.valueOf(name)) + ", " +
                "\"srb_action\":" + JSONObject.quote(String.valueOf(action)) + ", " +
                "\"srb_button_uuid\":" + JSONObject.quote(String.valueOf(uuid)) + ", " +
                "\"srb_spimei\":" + JSONObject.quote(String.valueOf(imei)) +
                "}";

        putListener = new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString("Id") only tests that the reply carries an Id, and its value
                        // is discarded. A missing Id, unparsable JSON and a transport failure all
                        // still call finished(response), so the caller cannot tell them apart from
                        // success and must examine the response itself.
                        jsonObject.getString("Id");

                        if (listener != null)
                            listener.finished(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.finished(response);
                    }

                } else {
                    if (listener != null)
                        listener.finished(response);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        };
        // The PUT carries the JSON body as UTF-8; its result goes to putListener.
        new HttpPutStringRequest(serverString, "application/json;charset=UTF-8", data, token,
                putListener).execute();

    }

    @Override
    public void setActionFirstTimeConfiguration(final ServiceFinishedListener listener,
                                                String ip, int port,
                                                String name, String action,
                                                String uuid, String imei,
                                                String protocol) {

        this.ip = ip;
        this.port = port;
        this.name = name;
        this.action = action;
        this.uuid = uuid;
        this.imei = imei;
        this.protocol = protocol;

        // No id is sent, so the record is created on the collection path itself.
        String path = "/rest/p_SpRemoteBtn/";
        String serverString = ip + ":" + port + path;
        serverString += Util.getTimeStampParam(true);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // Values are quoted so the payload stays valid JSON
        String data = "{" +
                "\"Name\":" + JSONObject.quote(String.valueOf(name)) + ", " +
                "\"srb_action\":" + JSONObject.quote(String.valueOf(action)) + ", " +
                "\"srb_button_uuid\":" + JSONObject.quote(String.valueOf(uuid)) + ", " +
                "\"srb_spimei\":" + JSONObject.quote(String.valueOf(imei)) +
                "}";

        postListener = new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    try {
                        // The parsed object is not used. Parsing only decides which branch runs,
                        // and every branch, including a transport failure, calls
                        // finished(response).
                        JSONObject jsonObject = new JSONObject(response);

                        if (listener != null)
                            listener.finished(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.finished(response);
                    }

                } else {
                    if (listener != null)
                        listener.finished(response);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        };
        new HttpPostStringRequest(serverString, "application/json;charset=UTF-8", data, token,
                postListener).execute();
    }


    @Override
    public void getButtonAssociation(final ServiceFinishedListener listener,
                                     String ip, int port, String uuid, String protocol) {

        this.ip = ip;
        this.uuid = uuid;
        this.protocol = protocol;
        this.port = port;

        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.US);

        //Build filter for get action
        try {
            String ips = ip;
            ips = ips.replace(" ", "");

            JSONObject filter = new JSONObject();
            // Same request shape as getActionByImei, but it filters on the button UUID instead of
            // the IMEI. Reply handling is identical, including error() on a transport failure.
            filter.put("property", "srb_button_uuid");
            filter.put("value", uuid);
            //fill sb
            fmt.format(ips.toLowerCase(Locale.US) + ":" + port + "/rest/p_SpRemoteBtn/?filter=");
            sb.append(Uri.encode(filter.toString()));
            sb.append(Util.getTimeStampParam(false));
        } catch (Exception e) {
            listener.error();
            return;
        }

        //Send the request
        Log.i("PANIC_BTN_CHECK_ASSOC", sb.toString());

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // This overwrites mHttpGetRequest, so a GET started by getActionByImei that is still
        // running is no longer referenced by the field.
        mHttpGetRequest = new HttpGetRequest(sb.toString(), token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (success) {
                    Log.d("RenvaTro", response);
                    try {
                        JSONObject jev = new JSONObject(response);
                        if (jev.getBoolean("success")) {
                            if (listener != null)
                                listener.finished(response);
                        } else if (listener != null) {
                            listener.error();
                        }

                    } catch (JSONException e) {
                        Log.d("Error parsing btaction", e.getMessage() == null ? "" : e.getMessage());
                        //Error
                        if (listener != null) {
                            listener.error();
                        }

                        e.printStackTrace();
                    }
                } else if (listener != null) {
                    listener.error();
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });

        mHttpGetRequest.execute();
    }
}
