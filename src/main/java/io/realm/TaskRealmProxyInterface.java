/*
 * Declares a realmGet$ and realmSet$ pair for each of seven properties: four Strings, a long, an
 * int and a boolean. The date property is held as a String rather than a date type.
 */
package io.realm;

public interface TaskRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$coins();
    public void realmSet$coins(int value);
    public String realmGet$person();
    public void realmSet$person(String value);
    public boolean realmGet$done();
    public void realmSet$done(boolean value);
    public String realmGet$date();
    public void realmSet$date(String value);
    public String realmGet$creator();
    public void realmSet$creator(String value);
}
