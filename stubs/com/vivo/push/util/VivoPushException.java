// Stand-in for vivo's push SDK: thrown when the client can't be initialised.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
