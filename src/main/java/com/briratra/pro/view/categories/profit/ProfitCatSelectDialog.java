/*
 * Feeds the generic category select dialog with profit data: it reads the profit categories and
 * their total sum from the shared DataFile for the dialog's accounting period, using the hosting
 * activity.
 */
package com.briratra.pro.view.categories.profit;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.view.categories.CategorySelectDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfitCatSelectDialog extends CategorySelectDialog
{
   @Override
   protected List<Category> getCategories() throws GaldatiaException, XlsxException, IOException
   {
      // The categories are copied into a new ArrayList, so the dialog works on its own list rather
      // than the one DataFile returned.
      return new ArrayList<>(DataFile.getInstance(getActivity()).getProfitCats(getAccountingPeriod()));
   }

   @Override
   protected double getTotalSum() throws GaldatiaException, XlsxException, IOException
   {
      return DataFile.getInstance(getActivity()).getProfitTotalSum(getAccountingPeriod());
   }
}
