// Stand-in for the Millennial Media request error, which can't be had here.
package com.millennialmedia.android;

public class MMException extends Exception {

    public MMException(String message) {
        super(message);
    }
}
