/*
 * Writes one parsed SMS record into the data file. It makes a backup, adds an expense, profit or
 * transfer stamped with the current time, tells the listener the type and sum, and then lets
 * SmsUserBalanceVerifier align the account balance with the balance from the SMS.
 */
package com.briratra.pro.model.sms;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.service.SmsData;
import com.briratra.pro.model.data.backup.BackupCreator;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.utils.NumberPresenter;

import java.util.ArrayList;
import java.util.Calendar;

public class SmsAddition {

	private final Context context;
	private final DataFile file;
	private final ISmsAddToFlowListener listener;
	
	public SmsAddition(Context context, DataFile file, ISmsAddToFlowListener listener) {
		this.context = context;
		this.file = file;
		this.listener = listener;
	}
	
	public void addFromSmsRecord(SmsData rec) throws GaldatiaException {
		// The backup is taken before any change to the file, for every record.
		new BackupCreator(context).makeBackup();
		
		final Calendar curTime = Calendar.getInstance();
		final FlowType type = rec.getType();
		final String account = rec.getAccount();
		final String dstAccount = rec.getDstAccount();
		CategoryBase category = rec.getCategory();
		final String place = rec.getPlace();
		final Double balance = rec.getBalance();
		// The sum is turned into its display string before it is stored and reported.
		final String sum = NumberPresenter.getString(rec.getSum());
		// Records with no category go under the shared "SMS" category.
		if (category == null) {
			category = TemplateHelper.getSmsCategory();
		}
		if (type == FlowType.Expense) {
			file.addExpense(curTime, sum, category, place, account, new ArrayList<>());
			listener.addedFlow(FlowType.Expense, sum);
		} else if (type == FlowType.Profit) {
			file.addProfit(curTime, sum, category, place, account, new ArrayList<>());
			listener.addedFlow(FlowType.Profit, sum);
		} else if (type == FlowType.Transfer) {
			// Transfers take no category and use both accounts. The place comes after the
			// destination account.
			file.addTransfer(curTime, sum, account, dstAccount, place, new ArrayList<>());
			listener.addedFlow(FlowType.Transfer, sum);
		}
		// The balance check runs whatever the type, including a type that matched none of the
		// three branches.
		SmsUserBalanceVerifier verifier = new SmsUserBalanceVerifier();
		verifier.verifyUserBalance(balance, account, file, curTime);
	}
}
