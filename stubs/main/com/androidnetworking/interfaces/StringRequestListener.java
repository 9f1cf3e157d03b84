package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for Fast Android Networking's listener of a request answered as text.
 */
public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
