package com.melralor.message.model;

import java.io.Serializable;

/**
 * One message of a conversation, kept by MessageModel.setMessageListByUser, which writes it to a
 * file. No code reads its fields yet: MessageTask and MessageDetailAdapter add the ones they use.
 */
public class MessageDetailVO implements Serializable {

    private static final long serialVersionUID = 4294610976237489663L;

}
