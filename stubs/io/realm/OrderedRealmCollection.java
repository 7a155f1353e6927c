// Stand-in for Realm's OrderedRealmCollection: the list type the recycler adapter takes.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
