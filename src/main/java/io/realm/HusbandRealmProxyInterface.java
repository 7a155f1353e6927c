/*
 * Declares a realmGet$ and realmSet$ pair for each of seven properties: two Strings, a long, an
 * int, a boolean and two RealmList<RealmString> lists. Its members match WifeRealmProxyInterface
 * name for name and type for type.
 */
package io.realm;

import com.bravilin.wifecoins.models.Realm.RealmString;

public interface HusbandRealmProxyInterface {
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$groupID();
    public void realmSet$groupID(long value);
    public RealmList<RealmString> realmGet$listFamilyName();
    public void realmSet$listFamilyName(RealmList<RealmString> value);
    public RealmList<RealmString> realmGet$listFamilyMembersUID();
    public void realmSet$listFamilyMembersUID(RealmList<RealmString> value);
    public int realmGet$coins();
    public void realmSet$coins(int value);
    public boolean realmGet$completedTutorial();
    public void realmSet$completedTutorial(boolean value);
}
