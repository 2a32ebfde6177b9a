package com.core.sdk.core;

/** Stand-in for the maker's SDK (not served): an event that carries its kind as a number. */
public class BaseEvent {
    private final int what;

    public BaseEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
