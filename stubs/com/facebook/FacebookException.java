// Plain stand-in for the Facebook SDK in this project: the error a Facebook login reports.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
