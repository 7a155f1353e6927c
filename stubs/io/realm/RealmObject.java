// Stand-in for Realm's RealmObject: the base class of the app's models.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * The Realm managing this object: set while the mediator builds a proxy (through
     * BaseRealm.objectContext), null on a plain model or a deleted object. Transient, so Gson leaves
     * it out of the JSON of a managed model.
     */
    transient BaseRealm realm = BaseRealm.objectContext.get().realm;

    /**
     * Removes this managed object from its store; results leave it out from their next use.
     */
    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored, or was deleted");
        }
        realm.store.delete(this);
        realm = null;
    }
}
