package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error: the failure of one request.
 */
public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
