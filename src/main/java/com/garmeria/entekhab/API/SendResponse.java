/*
 * Holds a send request's outcome, a success flag and message, read-only.
 */
package com.garmeria.entekhab.API;

public class SendResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
