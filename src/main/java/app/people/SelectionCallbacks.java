package app.people;

// What a PeopleAdapter cell does when it is tapped or long-pressed.
public interface SelectionCallbacks {
    void openPerson(int personId);

    void toggleSelection(int personId);
}
