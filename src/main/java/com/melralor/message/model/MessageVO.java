/*
 * Holds one conversation entry as seven String fields, each with a getter and setter that store
 * and return the value unchanged, without checks or parsing.
 */
package com.melralor.message.model;

import java.io.Serializable;

/**
 * One conversation of the message list. Serializable: MessageModel writes it to a file and the
 * list hands it to MessageDetailFragment as "message". userIdFrom is the partner's id.
 */
public class MessageVO implements Serializable {

    /**
     * Fixed version of the serialized form. Changing it makes objects saved earlier fail to read
     * back with InvalidClassException. Adding fields while keeping this value leaves them
     * readable.
     */
    private static final long serialVersionUID = 6368248133177167415L;

    private String type;
    private String userIdFrom;
    private String userNameFrom;
    /**
     * messageData and messageDate are separate fields with separate accessors, so setting one
     * leaves the other as it was.
     */
    private String messageData;
    private String userImg;
    private String messageText;
    private String messageDate;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserIdFrom() {
        return userIdFrom;
    }

    public void setUserIdFrom(String userIdFrom) {
        this.userIdFrom = userIdFrom;
    }

    public String getUserNameFrom() {
        return userNameFrom;
    }

    public void setUserNameFrom(String userNameFrom) {
        this.userNameFrom = userNameFrom;
    }

    public String getMessageData() {
        return messageData;
    }

    public void setMessageData(String messageData) {
        this.messageData = messageData;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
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
}
