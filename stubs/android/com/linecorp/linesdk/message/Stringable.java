package com.linecorp.linesdk.message;

/**
 * Stand-in for the LINE SDK's message type (the LINE SDK is not served here): a value that has a
 * string form.
 */
public interface Stringable {
}
