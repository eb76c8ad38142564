package com.renvatro.android.smartpanicsNG.features.common.login.entity.login;

/**
 * Connection data read from a set-up QR code. QREncoderActivity writes the code as
 * "/" + ip + ":" + port, then optionally "/" + name + "/" + phone and "/" + accountId + "/" +
 * grupoId; ip may start with a scheme such as "https://".
 */
public class LoginParams {

    private String protocol = "";
    private String ip = "";
    private String port = "";
    private String name = "";
    private String phone = "";
    private String accountId = "";
    private String groupId = "";

    /**
     * The scheme goes to protocol without "://" and is taken off ip. Parts the code does not carry
     * are "".
     */
    public static LoginParams parseCode(String code) {
        LoginParams params = new LoginParams();
        String text = code.startsWith("/") ? code.substring(1) : code;
        int scheme = text.indexOf("://");
        if (scheme >= 0) {
            params.protocol = text.substring(0, scheme);
            text = text.substring(scheme + 3);
        }
        String[] parts = text.split("/");
        int colon = parts[0].lastIndexOf(':');
        if (colon >= 0) {
            params.ip = parts[0].substring(0, colon);
            params.port = parts[0].substring(colon + 1);
        } else {
            params.ip = parts[0];
        }
        if (parts.length >= 3) {
            params.name = parts[1];
            params.phone = parts[2];
        }
        if (parts.length >= 5) {
            params.accountId = parts[3];
            params.groupId = parts[4];
        }
        return params;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGroupId() {
        return groupId;
    }
}
