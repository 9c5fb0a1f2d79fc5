// Stand-in for the Storefront client library, written from the app's callers.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The app builds one but never attaches it to a call, so it carries no behaviour. */
public final class RetryHandler {
    public static final Companion Companion = new Companion();

    private RetryHandler() {
    }

    public static final class Companion {
        private Companion() {
        }

        public RetryHandler build(long delay, TimeUnit unit, Function1<? super Builder, Unit> configure) {
            configure.invoke(new Builder());
            return new RetryHandler();
        }
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder maxAttempts(int attempts) {
            return this;
        }
    }
}
