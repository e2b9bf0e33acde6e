/*
 * Six counters for the summary row; clone copies all of them into a new object, so later changes
 * to the copy or the original do not reach the other.
 */
package app.gallery;

// The counters shown in the summary row above the people and object lists.
public class Extras {
    public int count;
    public int faceRecognitionTriedCount;
    public int personCount;
    public int objectDetectionTriedCount;
    public int textRecognitionTriedCount;
    public int total;

    @Override
    public Extras clone() {
        Extras other = new Extras();
        other.count = count;
        other.faceRecognitionTriedCount = faceRecognitionTriedCount;
        other.personCount = personCount;
        other.objectDetectionTriedCount = objectDetectionTriedCount;
        other.textRecognitionTriedCount = textRecognitionTriedCount;
        other.total = total;
        return other;
    }
}
