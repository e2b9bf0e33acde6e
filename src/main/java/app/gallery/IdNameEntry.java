/*
 * Pairs a fixed integer id with a name that callers can later reassign.
 */
package app.gallery;

public class IdNameEntry
{
    public final int id;
    public String name;

    public IdNameEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
