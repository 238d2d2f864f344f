/*
 * The one-tap login reply body. Gson writes straight into the private fields, so a field's name is
 * the JSON key it reads. The fields match UserSession.login's parameters except openId.
 */
package com.melsanor.commonlib.user;

public class QuickLoginResp {
    private String sessionId;
    private String sessionKey;
    /**
     * Keys absent from the JSON keep defaults: 0 for the numbers, false for firstBind, null for
     * strings.
     */
    private long userId;
    private String nickname;
    private String avatarUrl;
    private int userRole;
    private boolean firstBind;
    private String mobile;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getUserRole() {
        return userRole;
    }

    public boolean isFirstBind() {
        return firstBind;
    }

    public String getMobile() {
        return mobile;
    }
}
