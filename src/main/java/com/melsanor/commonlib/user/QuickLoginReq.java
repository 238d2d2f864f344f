/*
 * The one-tap login request body: Gson serialises the private fields by name, so the field names
 * are the JSON keys and the setters only fill them.
 */
package com.melsanor.commonlib.user;

public class QuickLoginReq {
    private String clientVersion;
    private String clientSystem;
    private String clientModel;
    private String loginToken;

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setClientSystem(String clientSystem) {
        this.clientSystem = clientSystem;
    }

    public void setClientModel(String clientModel) {
        this.clientModel = clientModel;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
