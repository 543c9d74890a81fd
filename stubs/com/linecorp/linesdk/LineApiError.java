// Plain stand-in for the Line SDK in this project: why a Line call did not succeed.
package com.linecorp.linesdk;

public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
