package com.renvatro.android.smartpanicsNG.networking;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing headers of one request: _t is the UTC time, _n a random nonce and _h the base64
 * HMAC-SHA256, keyed by the token, of method + url + time + nonce. The constructor never throws;
 * a null or empty token makes only getB64Sign fail.
 */
public class SafeHeader {

    private final String token;
    private final String method;
    private final String url;
    private final String utcTimeStamp;
    private final String nonce;

    public SafeHeader(String token, String method, String url) {
        this.token = token;
        this.method = method;
        this.url = url;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcTimeStamp = format.format(new Date());
        nonce = UUID.randomUUID().toString();
    }

    public String getUtcTimeStamp() {
        return utcTimeStamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getB64Sign() throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal((method + url + utcTimeStamp + nonce).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }
}
