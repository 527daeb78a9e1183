/*
 * Runs only when the SMS carried a balance (not -1) and a non-empty account. It adds the
 * correction subcategory under the SMS category to both the expense and the profit lists. Then it
 * asks the data file to correct that account to the given balance, with an empty sum and the given
 * time.
 */
package com.briratra.pro.model.sms;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;

import java.util.Calendar;

public class SmsUserBalanceVerifier {
	public void verifyUserBalance(double originalBalance,
			String account, DataFile dataFile, Calendar curTime) throws GaldatiaException {
		if (originalBalance != -1 && account != null && !account.equals("")) {
			final Subcategory correctionCategory = TemplateHelper.getCorrectionSubcategory();
			addCorrectionCategory(dataFile, correctionCategory);
			final String sum = "";
			dataFile.correctBalance(originalBalance, account, sum, correctionCategory, curTime);
		}
	}
	
	private void addCorrectionCategory(DataFile dataFile, Subcategory smsCorrection) throws GaldatiaException {
		dataFile.addExpenseCat(smsCorrection.getParentCategory(), smsCorrection.getName());
		dataFile.addProfitCat(smsCorrection.getParentCategory(), smsCorrection.getName());
	}
}
