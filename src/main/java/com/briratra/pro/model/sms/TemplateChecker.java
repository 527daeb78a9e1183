/*
 * Validates an SMS template split into blocks, where sumIdx and balanceIdx point at value blocks
 * and -1 means absent. Blocks are sorted by start position at construction, so indices follow text
 * order. A value block is valid when its neighbours are Fix blocks, and the text between them
 * parses as a number through SmsSumConverter. The sum may be first and any value may be last. Each
 * check returns true or throws GaldatiaException with a localized message.
 */
package com.briratra.pro.model.sms;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.sms.Block;
import com.briratra.pro.view.sms.template.SmsPartType;
import com.briratra.pro.view.sms.template.SmsSumConverter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TemplateChecker {
	private List<Block> blocks;
	private final int sumIdx;
	private final int placeIdx;
	private final int balanceIdx;

	public TemplateChecker(List<Block> blocks, int sumIdx, int placeIdx,
			int balanceIdx) {
		this.blocks = blocks;
		// Sorts the caller's list in place, so the caller sees the new order too.
		sortBlocks();
		this.sumIdx = sumIdx;
		this.placeIdx = placeIdx;
		this.balanceIdx = balanceIdx;
	}
	
	public boolean checkBlocks(String text, String balanceAccount) throws GaldatiaException {
		// Failures are thrown as GaldatiaException with a localized message.
		if (!checkSum(text)) {
			return false;
		}
		if (!checkBalance(text, balanceAccount)) {
			return false;
		}
		return true;
	}

	private void sortBlocks() {
		Collections.sort(blocks, new Comparator<Block>() {
			@Override
			public int compare(Block me, Block other) {
				return me.getStart() - other.getStart();
			}
		});
	}

	private boolean checkBalance(String smsText, String balanceAccount) throws GaldatiaException {
		if (!checkBalanceValue(smsText)) {
			return false;
		}
		if (!checkBalanceAccount(balanceAccount)) {
			return false;
		}
		return true;
	}
	
	public boolean checkBalanceAccount(String account) throws GaldatiaException {
		// A template that reads a balance needs an account to apply it to.
		if (balanceIdx != -1) {
			if (account == null || account.equals("")) {
				throw new GaldatiaException(StringHelper.getString(R.string.error_template_balance_account));
			}
		}
		return true;
	}

	private boolean checkSum(String text) throws GaldatiaException {
		if (sumIdx == -1) {
			throw new GaldatiaException(
					StringHelper.getString(R.string.error_in_template_sum_not_found));
		}
		try {
			if (!isSumBeginCorrect(sumIdx) || !isValueEndCorrect(sumIdx)) {
				throw new GaldatiaException(
						StringHelper.getString(R.string.error_template_2));
			}
		} catch (Exception ex) {
			throw new GaldatiaException(
					StringHelper.getString(R.string.error_template_2));
		}
		final String sum = getValue(text, sumIdx);
		if (!isNumber(sum)) {
			throw new GaldatiaException(
					StringHelper.getString(R.string.error_template_5));
		}
		return true;
	}
	
	private boolean isSumBeginCorrect(int sumIdx) throws GaldatiaException {
		return sumIdx == 0 || isValueBeginCorrect(sumIdx);
	}

	private boolean checkBalanceValue(String smsText) throws GaldatiaException {
		if (balanceIdx != -1) {
			return checkValue(smsText, balanceIdx,
					R.string.error_template_balance_surround,
					R.string.error_template_balance_number);
		}
		return true;
	}


	private boolean checkValue(String text, int idx, int surroundErrorId, int numberErrorId)
			throws GaldatiaException {
		try {
			if (!isValueBeginCorrect(idx) || !isValueEndCorrect(idx)) {
				throw new GaldatiaException(StringHelper.getString(surroundErrorId));
			}
		} catch (Exception ex) {
			throw new GaldatiaException(StringHelper.getString(surroundErrorId));
		}
		final String value = getValue(text, idx);
		if (!isNumber(value)) {
			throw new GaldatiaException(StringHelper.getString(numberErrorId));
		}
		return true;
	}


	/**
	 * The value spans from the end of the previous block to the start of the next. The value
	 * block's own positions are not used. Example: in "Paid 120 RUB", a previous block ending at 5
	 * and a next one starting at 8 give "120". A first block runs to the second block's start, or
	 * to the end of the text if it is alone. A last block runs to the end of the text.
	 */
	private String getValue(String text, int idx) {
		String value;
		if (idx == 0) {
			value = blocks.size() > 1 ? text.substring(0, blockAt(1).getStart()) : text;
		} else {
			if (blocks.size() > idx + 1) {
				value = text.substring(blockAt(idx - 1).getEnd(), blockAt(idx + 1).getStart());
			} else {
				value = text.substring(blockAt(idx - 1).getEnd());
			}
		}
		return value;
	}

	private boolean isValueBeginCorrect(int valueIndex) {
		return typeOf(valueIndex - 1) == SmsPartType.Fix;
	}

	private boolean isValueEndCorrect(int idx) {
		// The last block needs no trailing Fix block.
		return (blocks.size() - 1 == idx || typeOf(idx + 1) == SmsPartType.Fix);
	}

	/**
	 * Only NumberFormatException counts as not numeric. Any other exception from the converter
	 * propagates.
	 */
	private boolean isNumber(String text) throws GaldatiaException {
		boolean numeric = false;
		try {
			SmsSumConverter.toDouble(text);
			numeric = true;
		} catch (NumberFormatException e) {
		}
		return numeric;
	}

	private SmsPartType typeOf(int idx) {
		return blockAt(idx).getType();
	}

	private Block blockAt(int idx) {
		return blocks.get(idx);
	}

	/**
	 * A transfer to the same account, compared without case, is rejected. A null destination
	 * passes.
	 */
	public boolean checkType(FlowType type, String account, String dstAccount)
			throws GaldatiaException {
		if (type == FlowType.Transfer) {
			if (dstAccount != null && dstAccount.equalsIgnoreCase(account)) {
				throw new GaldatiaException(
						StringHelper.getString(R.string.error_template_6));
			}
		}
		return true;
	}

	public boolean checkName(String name) throws GaldatiaException {
		// An empty or whitespace-only name is rejected.
		if (name.trim().length() == 0) {
			throw new GaldatiaException(
					StringHelper.getString(R.string.error_template_7));
		}
		return true;
	}

}
