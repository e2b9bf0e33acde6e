package app.gallery;

// The counters shown in the summary row above the people and object lists.
public class Extras {
    public int count;
    public int matchCount;
    public int personCount;
    public int firstCount;
    public int secondCount;
    public int total;

    @Override
    public Extras clone() {
        Extras other = new Extras();
        other.count = count;
        other.matchCount = matchCount;
        other.personCount = personCount;
        other.firstCount = firstCount;
        other.secondCount = secondCount;
        other.total = total;
        return other;
    }
}
