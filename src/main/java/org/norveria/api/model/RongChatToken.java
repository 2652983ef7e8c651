/*
 * Carries a single chat token string for a user, null until setUser_rongchat_token supplies one.
 */
package org.norveria.api.model;

public class RongChatToken {

    private String user_rongchat_token;

    public String getUser_rongchat_token() {
        return user_rongchat_token;
    }

    public void setUser_rongchat_token(String user_rongchat_token) {
        this.user_rongchat_token = user_rongchat_token;
    }
}
