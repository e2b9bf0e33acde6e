package gallery;

// The screen that a tap or a long press on a thumbnail of PhotoAdapter goes to
public interface ItemClickListener {
    void openItem(int id);

    void selectItem(int id);

    void deselectItem(int id);
}
