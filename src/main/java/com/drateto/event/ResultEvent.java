package com.drateto.event;

/** A result: a code with its data, or an error code with its message. */
public class ResultEvent {
    public int code;
    public Object data;
    public String message;

    public ResultEvent() {
    }

    public ResultEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public ResultEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
