/*
 * Holds a named group with an item count, a face record and a representative media item, plus
 * optional extras.
 */
package app.gallery;

public class MediaGroup {
    public Extras extras;
    public MediaFaceRecord face;
    public int amount;
    public MediaItem item;
    public String name;

    /**
     * The copy keeps the name and a clone of extras, but amount becomes 0, face null and item a
     * new empty MediaItem.
     */
    @Override
    public MediaGroup clone() {
        MediaGroup other = new MediaGroup(0, this.name, null, new MediaItem());
        other.extras = this.extras == null ? null : this.extras.clone();
        return other;
    }

    public MediaGroup(int amount, String name, MediaFaceRecord face, MediaItem item) {
        this.extras = null;
        this.amount = amount;
        this.name = name;
        this.face = face;
        this.item = item;
    }
}
