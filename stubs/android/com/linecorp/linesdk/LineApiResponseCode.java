package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineApiResponseCode, not the real one.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    SERVER_ERROR,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
