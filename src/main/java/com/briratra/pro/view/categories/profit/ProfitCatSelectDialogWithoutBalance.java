/*
 * A profit category dialog that keeps the inherited loading of categories and totals but changes
 * only how they are displayed.
 */
package com.briratra.pro.view.categories.profit;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.view.categories.CategoriesAdapterWithoutBalance;
import com.briratra.pro.view.categories.CategoriesExpandableViewAdapter;

import java.util.List;

public class ProfitCatSelectDialogWithoutBalance extends ProfitCatSelectDialog
{
   @Override
   protected CategoriesExpandableViewAdapter initCategoriesAdapter(Context context, List<Category> categories)
   {
      // Categories are shown through CategoriesAdapterWithoutBalance instead of the inherited
      // adapter, and the title is left empty.
      return new CategoriesAdapterWithoutBalance(context, categories);
   }

   @Override
   protected String getTitle()
   {
      return "";
   }
}
