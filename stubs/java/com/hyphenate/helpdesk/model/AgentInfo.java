// Stand-in for the customer-service chat library: the agent details a received message may carry.
package com.hyphenate.helpdesk.model;

public class AgentInfo {

    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
