package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's Scope, not the real one.
 */
public class Scope {

    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
