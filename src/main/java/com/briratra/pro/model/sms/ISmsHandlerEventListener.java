/*
 * Adds template-matching events to the add callback: a match with its parsed data and accounts,
 * whether to go on storing, and no match.
 */
package com.briratra.pro.model.sms;

import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;

public interface ISmsHandlerEventListener extends ISmsAddToFlowListener {
	void foundTemplate(DataSmsTemplate template, TemplateData data, String account, String dstAccount);
	boolean needToContinueAfterTemplateFound();
	void templateNotFound();
}
