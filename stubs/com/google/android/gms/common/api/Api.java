/*
 * Stand-in for the Google Play services API token (the served client library binds only to the
 * Play services app and a paired watch, which these machines lack): it names an API to connect.
 */
package com.google.android.gms.common.api;

public final class Api {
}
