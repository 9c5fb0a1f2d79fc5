// Stand-in for the document database's query: the documents directly under one collection path,
// filtered by equality and sorted by fields (documents lacking a sort field are left out), by
// document id otherwise. Reads give real completed Tasks; snapshot listeners get one first event
// on the main looper (the stand-in's data never changes afterwards).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<String> orders = new ArrayList<>();

    Query(String path) { this.path = path; }

    private Query copy() {
        Query q = new Query(path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, value});
        return q;
    }

    public Query orderBy(String field) {
        Query q = copy();
        q.orders.add(field);
        return q;
    }

    QuerySnapshot run() throws FirebaseFirestoreException {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        String prefix = path + "/";
        next:
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.documents().entrySet()) {
            if (!e.getKey().startsWith(prefix)) continue;
            String id = e.getKey().substring(prefix.length());
            if (id.isEmpty() || id.contains("/")) continue;
            Map<String, Object> data = e.getValue();
            for (Object[] f : filters)
                if (!Objects.equals(data.get((String) f[0]), f[1])) continue next;
            for (String o : orders)
                if (data.get(o) == null) continue next;
            docs.add(new QueryDocumentSnapshot(id, data));
        }
        Comparator<QueryDocumentSnapshot> c = Comparator.comparing(DocumentSnapshot::getId);
        for (int i = orders.size() - 1; i >= 0; i--) {
            String o = orders.get(i);
            c = Comparator.comparing((QueryDocumentSnapshot d) -> d.getData().get(o), Query::compare).thenComparing(c);
        }
        docs.sort(c);
        return new QuerySnapshot(docs);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a.getClass() == b.getClass() && a instanceof Comparable ? ((Comparable) a).compareTo(b)
                : a.getClass().getName().compareTo(b.getClass().getName());
    }

    public Task<QuerySnapshot> get() { return FirebaseFirestore.task(this::run); }

    /** CACHE and SERVER read the same documents. */
    public Task<QuerySnapshot> get(Source source) { return get(); }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.listen(this::run, listener);
    }
}
