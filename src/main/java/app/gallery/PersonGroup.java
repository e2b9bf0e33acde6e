/*
 * Holds a named group with an item count, a representative media item and a detected object, plus
 * optional extras; GroupViewModelSource returns label lists of it.
 */
package app.gallery;

public class PersonGroup {
    public Extras extras;
    public int amount;
    public MediaItem item;
    public String name;
    public DetectedObject detection;

    /**
     * The copy keeps the name and a clone of extras, but amount becomes 0, detection null and item
     * a new empty MediaItem.
     */
    @Override
    public PersonGroup clone() {
        PersonGroup other = new PersonGroup(0, this.name, null, new MediaItem());
        other.extras = this.extras == null ? null : this.extras.clone();
        return other;
    }

    public PersonGroup(int amount, String name, DetectedObject detection, MediaItem item) {
        this.extras = null;
        this.amount = amount;
        this.name = name;
        this.detection = detection;
        this.item = item;
    }
}
