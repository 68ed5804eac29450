/*
 * Stand-in for google-http-client's HttpMethod (com.google.api.client.http), dropped after 1.13.
 * String constants, so that buildRequest(String, ...) of the served 1.19.0 takes HttpMethod.DELETE.
 */
package com.google.api.client.http;

public final class HttpMethod {
    public static final String DELETE = HttpMethods.DELETE;

    private HttpMethod() {
    }
}
