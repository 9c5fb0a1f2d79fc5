// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    private final List<Error> errors;

    GraphResponse(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    /** Null when the server sent no data. */
    public T getData() {
        return data;
    }

    /** The GraphQL "errors" entries; empty when there are none. */
    public List<Error> getErrors() {
        return errors;
    }

    public boolean getHasErrors() {
        return !errors.isEmpty();
    }
}
