/*
 * SmsHandler whose event listener is a SilentSmsHandleEventListener. When sync is enabled, it
 * hands matched records to CloudServiceController.addSmsWithSync rather than writing the data file
 * itself.
 */
package com.briratra.pro.model.sms;

import android.content.Context;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.service.CloudServiceController;
import com.briratra.pro.model.cloud.service.workers.SilentSmsHandleEventListener;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;

import java.io.IOException;

public class ReceivedSmsHandler extends SmsHandler {
	public ReceivedSmsHandler(Context context) {
		super(context, new SilentSmsHandleEventListener(context));
	}

	/**
	 * The data file argument is not used here. The controller gets only the context, the template
	 * and the parsed data.
	 */
	@Override
	protected void addRecordWithSynchronization(DataFile dataFile,
			DataSmsTemplate template, TemplateData td) throws GaldatiaException, IOException, XlsxException {
		CloudServiceController.addSmsWithSync(context, template, td);
	}
}
