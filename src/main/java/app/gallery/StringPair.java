/*
 * Holds two mutable strings, storing the constructor's key as first and its value as second.
 */
package app.gallery;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String key, String value) {
        first = key;
        second = value;
    }

}
