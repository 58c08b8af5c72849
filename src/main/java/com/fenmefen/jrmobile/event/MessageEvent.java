/*
 * Event value carrying a single string, fixed in the constructor and only readable afterwards.
 */
package com.fenmefen.jrmobile.event;

/**
 * EventBus 消息, 携带一个字符串
 */
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
