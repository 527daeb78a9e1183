/*
 * Converts categories and subcategories to single strings and back. A category is written as its
 * name, the type separator and the type name; a subcategory puts its parent name and the
 * subcategory separator before that. There are two parse paths. The one given a category list
 * resolves the string to existing objects and falls back to the list's first category. The one
 * without a list builds new detached objects with zero total and budget.
 */
package com.briratra.pro.model.data.xlsx.categories;

import java.util.List;

public class CategorySerializer {

    /**
     * The separators are matched with String.contains and indexOf, which treat them as literal
     * text, so the brackets carry no pattern meaning.
     */
    private static final String SubcategorySeparator = "[##::##]", TypeSeparator = "[##::--]", TypeNull = "null";

    public String serialize(CategoryBase category) {
        String result;
        // null becomes an empty string, which deSerialize(String) turns back into null. Any object
        // that is not a Category is cast to Subcategory.
        if (category == null)
            result = "";
        else if (category instanceof Category)
            result = serialize((Category) category);
        else
            result = serialize((Subcategory) category);
        return result;
    }

    protected String serialize(Category category) {
        return category.getName() + TypeSeparator + typeToString(category.getCategoryType());
    }

    protected String serialize(Subcategory subcategory) {
        return subcategory.getParentCategory() + SubcategorySeparator + subcategory.getName() + TypeSeparator + typeToString(subcategory.getCategoryType());
    }

    protected String typeToString(CategoryType categoryType) {
        // A null type is written as the text null. On parsing, valueOf rejects it, so
        // getCategoryType returns null, which then matches a category of either type.
        if (categoryType == null)
            return TypeNull;
        return categoryType.name();
    }

    /**
     * Resolves str against the given list. A subcategory string that matches nothing falls back to
     * the first category, so the caller may get a Category back for a subcategory string; an empty
     * list gives null.
     */
    public CategoryBase deSerialize(String str, List<Category> categories) {
        CategoryBase categoryBase;
        if (str.contains(SubcategorySeparator)) {
            categoryBase = deSerializeSubcategory(str, categories);
            if (categoryBase == null) {
                if (categories.size() == 0) {
                    categoryBase = null;
                } else {
                    categoryBase = categories.get(0);
                }
            }
        } else {
            categoryBase = deSerializeCategory(str, categories);
        }
        return categoryBase;
    }

    private Category deSerializeCategory(String str, List<Category> categories) {
        Category category;
        // An unknown name also falls back to the first category, so a non-empty list never yields
        // null here.
        if (categories.size() == 0) {
            category = null;
        } else {
            String categoryStr = getCategoryName(str);
            CategoryType categoryType = getCategoryType(str);
            category = getCategoryByName(categoryStr, categoryType, categories);
            if (category == null)
                category = categories.get(0);
        }
        return category;
    }

    private String getCategoryName(String categoryStr) {
        // Without a type separator, the whole string is the name.
        int typeSeparatorIndex = categoryStr.indexOf(TypeSeparator);
        if (typeSeparatorIndex != -1)
            categoryStr = categoryStr.substring(0, typeSeparatorIndex);
        return categoryStr;
    }

    private Subcategory deSerializeSubcategory(String str, List<Category> categories) {
        Subcategory subcategory = null;
        if (categories.size() != 0) {
            // Example: for parent Food, subcategory Lunch and type Expense, categoryStr is Food
            // and subcategoryStr is Lunch, and the type comes from the text after the type
            // separator.
            int separatorIndex = str.indexOf(SubcategorySeparator);
            String categoryStr = str.substring(0, separatorIndex);
            String subcategoryStr = getSubcategoryString(str);
            CategoryType categoryType = getCategoryType(str);
            Category category = getCategoryByName(categoryStr, categoryType, categories);
            // A missing parent, or a subcategory whose type differs, leaves null, which
            // deSerialize turns into the first-category fallback.
            if (category != null) {
                subcategory = getSubcategory(subcategoryStr, categoryType, category);
            }
        }
        return subcategory;
    }

    /**
     * Builds new objects with zero total and budget instead of looking them up; null or empty
     * input gives null.
     */
    public CategoryBase deSerialize(String str) {
        CategoryBase categoryBase;
        if (str == null || str.equalsIgnoreCase("")) {
            categoryBase = null;
        } else if (str.contains(SubcategorySeparator)) {
            categoryBase = deSerializeSubcategory(str);
        } else {
            categoryBase = deSerializeCategory(str);
        }
        return categoryBase;
    }

    private Category deSerializeCategory(String str) {
        CategoryType categoryType = getCategoryType(str);
        str = getCategoryName(str);
        return new Category(str, categoryType, 0, 0);
    }

    private Subcategory deSerializeSubcategory(String str) {
        int separatorIndex = str.indexOf(SubcategorySeparator);
        String categoryStr = str.substring(0, separatorIndex);
        String subcategoryStr = getSubcategoryString(str);
        CategoryType categoryType = getCategoryType(str);
        return new Subcategory(categoryStr, categoryType, subcategoryStr, 0, 0);
    }

    private Category getCategoryByName(String categoryStr, CategoryType categoryType, List<Category> categories) {
        for (Category obj : categories) {
            // Parent names must match exactly, case included, whereas the later subcategory lookup
            // ignores case. A null type matches a category of either type.
            if (obj.getName().equals(categoryStr) && (categoryType == null || categoryType == obj.getCategoryType())) {
                return obj;
            }
        }
        return null;
    }

    private Subcategory getSubcategory(String subcategoryStr, CategoryType categoryType, Category category) {
        Subcategory subcategory_res = category.getSubcategoryByName(subcategoryStr);
        if (subcategory_res == null)
            return null;
        if (categoryType == null || categoryType == subcategory_res.getCategoryType())
            return subcategory_res;
        return null;
    }

    private CategoryType getCategoryType(String str) {
        CategoryType categoryType = null;
        int typeIndex = str.indexOf(TypeSeparator);
        if (typeIndex != -1) {
            // The type is everything from after the separator to the end of the string. Unknown
            // text there makes valueOf fail, and the caught exception leaves the type null.
            String type = str.substring(typeIndex + TypeSeparator.length());
            try {
                categoryType = CategoryType.valueOf(type);
            } catch (IllegalArgumentException e) { }
        }
        return categoryType;
    }

    /**
     * Returns the text between the subcategory separator and the type separator, or up to the end
     * when there is no type separator. Without a subcategory separator it returns an empty string.
     */
    private String getSubcategoryString(String str) {
        int indexOfSubcategory = str.indexOf(SubcategorySeparator);
        String subcategoryStr;
        if (indexOfSubcategory == -1) {
            subcategoryStr = "";
        } else {
            int indexOfType = str.indexOf(TypeSeparator);
            if (indexOfType == -1) {
                subcategoryStr = str.substring(indexOfSubcategory + SubcategorySeparator.length());
            } else {
                subcategoryStr = str.substring(indexOfSubcategory + SubcategorySeparator.length(), indexOfType);
            }
        }
        return subcategoryStr;
    }
}
