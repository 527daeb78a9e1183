/*
 * Builds the fixed "SMS" category and its localized correction subcategory anew on each call, and
 * tests a category against them.
 */
package com.briratra.pro.model.sms;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;

public class TemplateHelper {
	public static boolean isSmsCategory(CategoryBase cat) {
		if (cat == null) {
			return false;
		}
		// A Category is compared with the SMS category. Any other type is compared with the
		// correction subcategory, through those classes' equals.
		if (cat instanceof Category) {
			return getSmsCategory().equals(cat);
		}
		return getCorrectionSubcategory().equals(cat);
	}

	public static Subcategory getCorrectionSubcategory() {
		return new Subcategory(getSmsCategory(), null, StringHelper.getString(R.string.correction_category), 0, 0);
	}
	
	public static Category getSmsCategory() {
		return new Category("SMS", null, 0, 0);
	}
}
