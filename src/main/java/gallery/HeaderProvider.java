package gallery;

// A list with week header rows, which StickyHeaderDecoration keeps on top
public interface HeaderProvider {
    // whether the row at the index is a week header
    boolean isHeader(int index);
}
