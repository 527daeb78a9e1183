/*
 * Contract for an activity that receives category selections itself and also lets other listeners
 * register and unregister.
 */
package com.briratra.pro.view.categories;

public interface ICategorySelectCommunicationActivity extends ICategorySelectListener {
    void registerCategorySelectListener(ICategorySelectListener listener);

    void unregisterCategorySelectListener(ICategorySelectListener listener);
}
