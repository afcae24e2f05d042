package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' GoogleApiClient, not the real one: the type only.
 */
public abstract class GoogleApiClient {
}
