// Stand-in for the customer-service chat library: the service account a message came from.
package com.hyphenate.chat;

public class OfficialAccount {

    private String img;

    public String getImg() {
        return img;
    }
}
