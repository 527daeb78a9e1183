/*
 * Shared flow for one SMS body: make sure the data file exists and load it, find a matching
 * template, report it to the event listener, then store the record. Storage goes through the
 * subclass's synchronized path or is added and saved directly. Errors are shown as long Toasts.
 * The result is true once a template matched, even if storing then hit an IO or format error. It
 * is false when nothing matched, templates could not load, or a GaldatiaException was thrown. With
 * events on, a false result also triggers templateNotFound.
 */
package com.briratra.pro.model.sms;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.service.SmsData;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.model.settings.DataFileManager;
import com.briratra.pro.model.sms.check.SmsTemplatesProvider;

import java.io.IOException;

public abstract class SmsHandler {
	protected Context context;
	private CloudSettings cloudSettings;
	private ISmsHandlerEventListener eventListener;
	private ICloudGateway synchronizer;

	protected ICloudGateway getSynchronizer() {
		return synchronizer;
	}

	public SmsHandler(Context context, ISmsHandlerEventListener eventListener) {
		this.context = context;
		this.eventListener = eventListener;
		cloudSettings = new CloudSettings(context.getApplicationContext());
		// Called from the constructor, so a subclass override runs before that subclass's own
		// fields are initialised.
		initSynchronizer();
	}
	
	protected void initSynchronizer() {
		synchronizer = cloudSettings.getCloudGateway(null, context, null);
	}
	
	public boolean handleSms(String smsBody) {
		return handleSms(smsBody, true);
	}
	
	/**
	 * With fireEventListener false, no listener callbacks run. The public overload always passes
	 * true.
	 */
	private boolean handleSms(String smsBody, boolean fireEventListener) {
		DataFile file;
		boolean result = false;
		try {
			DataFileManager dataFileManager = new DataFileManager(context.getApplicationContext());
			dataFileManager.createDataFileIfNotExists();
			file = DataFile.getInstance(context);
		} catch (IOException e) {
			Toast.makeText(context, R.string.error_ioerror, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} catch (XlsxException e) {
			Toast.makeText(context, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
			return false;
		}
		result = handleSmsInternal(smsBody, file, fireEventListener);
		// Also fires when templates could not be loaded or the write threw GaldatiaException, since
		// those return false too.
		if (result == false && fireEventListener) {
			eventListener.templateNotFound();
		}
		return result;
	}

	private boolean handleSmsInternal(String smsBody, DataFile file, boolean fireEventListener) {
		SmsTemplatesProvider smsTemplatesProvider;
		try {
			smsTemplatesProvider = new SmsTemplatesProvider(file);
		} catch (GaldatiaException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
		DataSmsTemplate template = smsTemplatesProvider.findTemplate(smsBody);
		if (template != null) {
			TemplateData td = template.getTemplateData(smsBody);
			String account = template.getAccount();
			String dstAccount = template.getDstAccount();
			if (fireEventListener && eventListener != null) {
				eventListener.foundTemplate(template, td, account, dstAccount);
				// The listener can stop here. The result is true and nothing is written.
				if (!eventListener.needToContinueAfterTemplateFound()) {
					return true;
				}
			}
			// Without mounted external storage nothing is stored, yet the SMS still counts as
			// handled.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, R.string.error_no_sd_card, Toast.LENGTH_LONG).show();
				return true;
			}
			try {
				// Either sync setting sends the record through the subclass, which must persist it
				// itself. The direct path saves right after adding.
				if (cloudSettings.needToAutoSync() || cloudSettings.needToSyncBeforeClose()) {
					addRecordWithSynchronization(file, template, td);
				} else {
					addRecord(file, template, td);
					file.saveAndUpdate(context); // can throw IOException or
													// XlsxException
				}
			} catch (IOException e) {
				Toast.makeText(context, R.string.error_ioerror, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (XlsxException e) {
				Toast.makeText(context, R.string.error_file_format_error, Toast.LENGTH_LONG).show();
			} catch (GaldatiaException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				return false;
			}
			// IO and format errors fall through to true, because a template did match.
			return true;
		}
		return false;
	}
	
	protected abstract void addRecordWithSynchronization(DataFile dataFile,
			DataSmsTemplate template, TemplateData td) throws GaldatiaException, IOException, XlsxException;

	/**
	 * Passing the event listener as the add callback means it also receives addedFlow for each
	 * stored record.
	 */
	protected void addRecord(DataFile dataFile, DataSmsTemplate template,
			TemplateData td) throws GaldatiaException {
		SmsData recordDataFromSms = new SmsData(template, td);
		SmsAddition addition = new SmsAddition(context, dataFile, eventListener);
		addition.addFromSmsRecord(recordDataFromSms);
	}
}
