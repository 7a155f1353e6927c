/*
 * Declares a realmGet$ and realmSet$ pair for each of seven properties: four Strings, a long, an
 * int and a boolean. Unlike the husband and wife interfaces, it has no list-valued members.
 */
package io.realm;

public interface KidRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$groupID();
    public void realmSet$groupID(long value);
    public int realmGet$coins();
    public void realmSet$coins(int value);
    public boolean realmGet$completedTutorial();
    public void realmSet$completedTutorial(boolean value);
    public String realmGet$fatherUID();
    public void realmSet$fatherUID(String value);
    public String realmGet$motherUID();
    public void realmSet$motherUID(String value);
}
