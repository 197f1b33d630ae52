package com.zalrerex.cloudliveapp.entity;

/**
 * EventBus message: a type code plus optional data. The no-arg form has type 0.
 */
public class Event<T> {
    private int type;
    private T data;

    public Event() {
    }

    public Event(int type) {
        this.type = type;
    }

    public Event(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
