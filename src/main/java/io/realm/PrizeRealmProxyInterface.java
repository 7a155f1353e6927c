/*
 * Declares a realmGet$ and realmSet$ pair for each of ten properties: five Strings, two longs, two
 * ints and a boolean. No list properties appear, and id is a long here rather than the String used
 * by the husband, wife and kid interfaces.
 */
package io.realm;

public interface PrizeRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public int realmGet$coins();
    public void realmSet$coins(int value);
    public int realmGet$bid();
    public void realmSet$bid(int value);
    public String realmGet$person();
    public void realmSet$person(String value);
    public String realmGet$accept();
    public void realmSet$accept(String value);
    public String realmGet$image();
    public void realmSet$image(String value);
    public long realmGet$imageID();
    public void realmSet$imageID(long value);
    public boolean realmGet$bought();
    public void realmSet$bought(boolean value);
    public String realmGet$creator();
    public void realmSet$creator(String value);
}
