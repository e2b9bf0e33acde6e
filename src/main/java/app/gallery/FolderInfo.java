/*
 * Mutable id-and-name pair of the same shape as FolderEntry.
 */
package app.gallery;

public class FolderInfo {
    public int id;
    public String name;
    /**
     * Assigns both public fields directly, without validation.
     */
    public FolderInfo(int id, String name) {
        this.id=id;
        this.name=name;
    }
}
