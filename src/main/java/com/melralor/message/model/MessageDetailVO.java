package com.melralor.message.model;

import java.io.Serializable;

/**
 * One message of a conversation, kept by MessageModel.setMessageListByUser, which writes it to a
 * file. MessageTask fills it and MessageDetailAdapter shows it; mine marks the user's own messages.
 */
public class MessageDetailVO implements Serializable {

    private static final long serialVersionUID = 4294610976237489663L;

    private String userNameFrom;
    private String messageText;
    private String messageDate;
    private boolean mine;

    public String getUserNameFrom() {
        return userNameFrom;
    }

    public void setUserNameFrom(String userNameFrom) {
        this.userNameFrom = userNameFrom;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
