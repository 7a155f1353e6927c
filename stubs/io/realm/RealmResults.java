// Stand-in for Realm's RealmResults: the live result of a query. It is evaluated when made, on first
// use after each commit and, inside a write transaction, on every use, so size and get see the
// transaction's own writes; for-each works on a snapshot taken when it starts.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions;
    private final String sortField;
    private final Sort sortOrder;
    private List<E> rows;
    private int version;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object> lastContents;

    RealmResults(Realm realm, Class<E> clazz, List<Object[]> conditions, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = new ArrayList<>(conditions);
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        rows = realm.store.query(clazz, this.conditions, sortField, sortOrder);
        version = realm.store.version;
    }

    private List<E> rows() {
        if (realm.store.inTransaction || version != realm.store.version) {
            rows = realm.store.query(clazz, conditions, sortField, sortOrder);
            version = realm.store.version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, clazz, conditions, fieldName, sortOrder);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            realm.store.observe(this);
            lastContents = RealmStore.contents(rows());
        }
        listeners.add(listener);
    }

    /** After this no listener of these results is called, not even for a change already posted. */
    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /**
     * Called after a commit. When the rows or their values changed, the listeners are posted to the
     * main looper, as Realm delivers them, with no change set.
     */
    void notifyIfChanged() {
        List<Object> contents = RealmStore.contents(rows());
        if (contents.equals(lastContents)) {
            return;
        }
        lastContents = contents;
        final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> toCall = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : toCall) {
                if (listeners.contains(listener)) {
                    listener.onChange(this, null);
                }
            }
        });
    }
}
