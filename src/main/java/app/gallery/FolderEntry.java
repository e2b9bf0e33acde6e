/*
 * Plain mutable pair of an integer id and a name.
 */
package app.gallery;

public class FolderEntry {
    public String name;
    public int id;

    /**
     * Stores both arguments unchecked, so a null name is kept.
     */
    public FolderEntry(int id, String name) {this.id=id; this.name=name;}

}
