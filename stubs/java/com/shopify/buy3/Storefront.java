// Stand-in for the Storefront client library, written from the app's callers: query builders that
// write the GraphQL text of what the app selects, response classes that read the JSON back, and the
// input classes and enums the app uses. Nothing beyond what the app calls.
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

public final class Storefront {
    private Storefront() {
    }

    public static QueryRootQuery query(Consumer<QueryRootQuery> def) {
        QueryRootQuery q = new QueryRootQuery(new StringBuilder("{"));
        def.accept(q);
        q._queryBuilder.append('}');
        return q;
    }

    public static MutationQuery mutation(Consumer<MutationQuery> def) {
        MutationQuery q = new MutationQuery(new StringBuilder("mutation{"));
        def.accept(q);
        q._queryBuilder.append('}');
        return q;
    }

    static void write(StringBuilder b, Object v) {
        if (v instanceof String || v instanceof ID) {
            Query.appendQuotedString(b, v.toString());
        } else if (v instanceof BigDecimal) {
            b.append(((BigDecimal) v).toPlainString());
        } else if (v instanceof List) {
            b.append('[');
            String sep = "";
            for (Object o : (List<?>) v) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof In) {
            write(b, ((In<?>) v).fields);
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep).append(e.getKey()).append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else {
            b.append(v); // null, numbers, booleans, enum values
        }
    }

    // ---- query builders ----

    /** Selections of a Node type get its "id" as the first field (the app reads ids it never selects). */
    interface Id {
    }

    abstract static class Q<T extends Q<T>> extends Query<T> {
        Q(StringBuilder b) {
            super(b);
        }

        @SuppressWarnings("unchecked")
        T f(String field) {
            startField(field);
            return (T) this;
        }

        T a(String field, Consumer<Args> args) {
            f(field);
            if (args != null) {
                Args a = new Args(_queryBuilder);
                args.accept(a);
                Arguments.end(a);
            }
            return f(null == null ? null : null) == null ? null : null;
        }

        <S extends Q<S>> T o(String field, Consumer<Args> args, Function<StringBuilder, S> sub, Consumer<S> def) {
            T t = a(field, args);
            _queryBuilder.append('{');
            S s = sub.apply(_queryBuilder);
            if (s instanceof Id) s.f("id");
            def.accept(s);
            _queryBuilder.append('}');
            return t;
        }

        @SuppressWarnings("unchecked")
        <S extends Q<S>> T on(String type, Function<StringBuilder, S> sub, Consumer<S> def) {
            startInlineFragment(type);
            def.accept(sub.apply(_queryBuilder));
            _queryBuilder.append('}');
            return (T) this;
        }

        @Override
        public String toString() {
            return _queryBuilder.toString();
        }
    }
}
