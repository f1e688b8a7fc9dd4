package com.fyber.requesters;

/** Stand-in for a Fyber request error: a() is its description. */
public class RequestError {

    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String a() {
        return description;
    }
}
