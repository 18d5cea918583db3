// Stand-in for the customer-service chat library's MessageHelper: the stand-in's messages carry
// no agent details, so there is never an AgentInfo.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public final class MessageHelper {

    private MessageHelper() {
    }

    public static AgentInfo getAgentInfo(Message message) {
        return null;
    }
}
