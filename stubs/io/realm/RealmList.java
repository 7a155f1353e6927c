// Stand-in for Realm's RealmList: a plain list while unmanaged; in a managed object, an element
// added is stored in the object's Realm first.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmModel> extends AbstractList<E> {

    private final List<E> elements = new ArrayList<>();
    /**
     * The Realm of the managed object holding this list; null while unmanaged.
     */
    Realm realm;

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return elements.get(location);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int location, E element) {
        elements.add(location, realm == null ? element : realm.copyToRealmOrUpdate(element));
    }

    @Override
    public E remove(int location) {
        return elements.remove(location);
    }
}
