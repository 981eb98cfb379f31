package com.jalvafen.rpc;

import java.util.List;

/**
 * A failed call to the service: either the API errors the service answered, or, with no API
 * errors, the cause that kept an answer from being read.
 */
public class LPRPCException extends Exception {

    private List<String> apiErrors;

    public LPRPCException(List<String> apiErrors) {
        // For example, the list [Invalid client key] gives the message API errors: [Invalid client
        // key].
        super("API errors: " + apiErrors);
        this.apiErrors = apiErrors;
    }

    public LPRPCException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null when the failure was no API answer (connection, HTTP status, unreadable reply).
     */
    public List<String> getApiErrors() {
        return apiErrors;
    }
}
