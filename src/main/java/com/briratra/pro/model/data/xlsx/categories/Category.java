/*
 * A top-level category that owns a mutable list of subcategories. addSubcategory links each added
 * subcategory back to this category by copying this category's name, month total and budget into
 * it, then replaces a same-named entry or appends. Name lookups and containsCategory then work on
 * that list and on the parent name stored in each subcategory.
 */
package com.briratra.pro.model.data.xlsx.categories;

import java.util.ArrayList;
import java.util.List;

public class Category extends CategoryBase {

    private List<Subcategory> subcategories;

    public Category(String category, CategoryType categoryType, double monthTotal, double budget) {
        // Starts with an empty ArrayList so that addSubcategory can append to it.
        this(category, categoryType, monthTotal, budget, new ArrayList<Subcategory>());
    }

    public Category(String category, CategoryType categoryType, double monthTotal, double budget, List<Subcategory> subcategories) {
        super(category, categoryType, monthTotal, budget);
        // The list is stored as given and not copied, so later addSubcategory calls also change
        // the caller's list.
        this.subcategories = subcategories;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void addSubcategory(Subcategory subcategory) {
        // A subcategory with an empty name is ignored and gets no parent.
        if (subcategory.getName().equals(""))
            return;
        subcategory.setParentCategory(this);
        // Matching here is case-sensitive. Adding Food when food exists appends a second entry,
        // and getSubcategoryByName then returns whichever comes first.
        for (int i = 0; i < subcategories.size(); i++) {
            if (subcategories.get(i).name.equals(subcategory.name)) {
                subcategories.set(i, subcategory);
                return;
            }
        }
        subcategories.add(subcategory);
    }

    @Override
    public boolean equals(CategoryBase category) {
        return category instanceof Category && super.equals(category);
    }

    @Override
    public boolean containsCategory(CategoryBase category) {
        // True only for a Subcategory whose stored parent name equals this name ignoring case; the
        // category type is not checked.
        return category instanceof Subcategory &&
                ((Subcategory) category).getParentCategory().equalsIgnoreCase(name);
    }

    /**
     * Returns the first subcategory whose name matches ignoring case, or null when none does.
     */
    public Subcategory getSubcategoryByName(String name) {
        Subcategory subcategory = null;
        for (Subcategory obj : subcategories) {
            if (obj.getName().equalsIgnoreCase(name)) {
                subcategory = obj;
                break;
            }
        }
        return subcategory;
    }
}
