/*
 * One label with up to four sub-categories, each kept twice; the local and the foreign field of
 * the same index belong together (subCategory2 pairs with subCategoryForeign2).
 */
package app.gallery;

// Row of table_labels: an object label with its sub-categories, in the device language and in English.
public class Group {
    public int labelId;
    public String labelName;
    public String subCategory0;
    public String subCategory1;
    public String subCategory2;
    public String subCategory3;
    public String labelNameForeign;
    public String subCategoryForeign0;
    public String subCategoryForeign1;
    public String subCategoryForeign2;
    public String subCategoryForeign3;

    /**
     * The arguments follow the field order: all four local sub-categories come before the foreign
     * name, so a call that mixes the two groups compiles but fills the wrong fields.
     */
    public Group(int labelId, String labelName, String subCategory0, String subCategory1, String subCategory2, String subCategory3,
                 String labelNameForeign, String subCategoryForeign0, String subCategoryForeign1, String subCategoryForeign2, String subCategoryForeign3) {
        this.labelId = labelId;
        this.labelName = labelName;
        this.subCategory0 = subCategory0;
        this.subCategory1 = subCategory1;
        this.subCategory2 = subCategory2;
        this.subCategory3 = subCategory3;
        this.labelNameForeign = labelNameForeign;
        this.subCategoryForeign0 = subCategoryForeign0;
        this.subCategoryForeign1 = subCategoryForeign1;
        this.subCategoryForeign2 = subCategoryForeign2;
        this.subCategoryForeign3 = subCategoryForeign3;
    }
}
