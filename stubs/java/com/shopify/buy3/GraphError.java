// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

/** Why a call produced no response: transport failure, unreadable response, or no operation. */
public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
