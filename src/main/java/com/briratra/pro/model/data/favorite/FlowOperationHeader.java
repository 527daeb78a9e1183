/*
 * Identifies a flow operation by category, account and description for grouping records into
 * favorites.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.model.data.xlsx.categories.CategoryBase;

public class FlowOperationHeader extends OperationHeader{
    private final CategoryBase category;

    public FlowOperationHeader(CategoryBase category, String account, String description){
        this(category, account, description, 0);
    }

    public FlowOperationHeader(CategoryBase category, String account, String description, int frequency) {
        super(account, description, frequency);
        this.category = category;
    }

    public CategoryBase getCategory(){
        return category;
    }

    @Override
    boolean checkAdditionalFields(OperationHeader header){
        if (!(header instanceof FlowOperationHeader)) return false;
        // Equality compares whole categories, while the hash uses only the category name, so equal
        // categories must have equal names for map lookups to find the same group.
        return category.equals(((FlowOperationHeader) header).category);
    }

    @Override
    int getAdditionalValuesHash() {
        return category.getName().hashCode();
    }
}
