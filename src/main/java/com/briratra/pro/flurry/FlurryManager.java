/*
 * Starts and ends Flurry analytics sessions for one activity and sends named events. startFlurry
 * chooses a key by free or pro build and by ActivityRoot.xlsxLanguage, and both it and stop act
 * only when ApplicationInfo.isNeedFlurry holds. The static log methods call FlurryAgent directly
 * without that check, building parameter maps where an event carries data.
 */
package com.briratra.pro.flurry;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.briratra.pro.model.data.xlsx.sheet.account.Account;
import com.briratra.pro.model.settings.ApplicationInfo;
import com.briratra.pro.view.main.ActivityRoot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryManager {
	Activity controllingActivity;
	
	public FlurryManager(Activity controllingActivity) {
		this.controllingActivity = controllingActivity;
	}
	
	/**
	 * Ends the session under the same isNeedFlurry guard used at start.
	 */
	public void stop() {
		if (ApplicationInfo.isNeedFlurry())
			FlurryAgent.onEndSession(controllingActivity);
	}
	
	public void startFlurry() {
		if (!ApplicationInfo.isProVersion()) {
	        if (ApplicationInfo.isNeedFlurry()) {
	        	// ru, de, es and fr get their own key; any other language falls back to the
	        	// default key.
	        	switch (ActivityRoot.xlsxLanguage) {
        		case "ru":
        			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_FREE_RU");
        			break;
        		case "de":
        			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_FREE_DE");
        			break;
        		case "es":
        			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_FREE_ES");
        			break;
        		case "fr":
        			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_FREE_FR");
        			break;
        		default:
        			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_FREE_DEFAULT");
					break;
	        	}
	        }
        }
        else {
            if (ApplicationInfo.isNeedFlurry()) {
            	// Flurry keys differ in the pro app
	            switch (ActivityRoot.xlsxLanguage) {
            		case "ru":
            			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_PRO_RU");
            			break;
            		case "de":
            			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_PRO_DE");
            			break;
            		case "es":
            			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_PRO_ES");
            			break;
            		case "fr":
            			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_PRO_FR");
            			break;
            		default:
            			FlurryAgent.init(controllingActivity, "FLURRY_API_KEY_PRO_DEFAULT");
						break;
	            }
	            
	            // In this branch a session is opened right after init.
	            FlurryAgent.onStartSession(controllingActivity);
            }
        }
	}
	
	
	////////////////////////////////////////////
    // Send Flurry Event (статистика)
    ////////////////////////////////////////////

	static public void logRateEvent(String exitMessage, String during) {
		// The event has one parameter whose key is the exit message and whose value is during.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(exitMessage, during);   
		FlurryAgent.logEvent("rate", articleParams);	
	}
	
	static public void logDropboxComplete() {
		FlurryAgent.logEvent("DropBox complete");	
	}
	
	static public void logSave(String entityToSave) {
		// The entity name is appended to the event name, so each entity is logged as its own
		// event.
		FlurryAgent.logEvent("doTaskAndSave " + entityToSave);
	}
	
	static public void logSaveAndClose(String entityToSave) {
		FlurryAgent.logEvent("doTaskSaveAndClose " + entityToSave);
	}
	
	static public void logSmsTemplateRequestDialog() {
		FlurryAgent.logEvent("start_sms_send_dialog");
	}
	
	static public void logGeneratedAccounts(List<Account> accounts) {
		// Names are joined with comma and space into one parameter, so accounts named A and B give
		// "A, B".
		String generatedAccounts = getAccountsString(accounts);

		Map<String, String> articleParams = new HashMap<>();
		articleParams.put("accounts", generatedAccounts);   
		FlurryAgent.logEvent("generated_sms_accounts", articleParams);
	}
	
	static public void logSendTrialActivationCode() {
		final String flurryEventCode = "send_free_code";
		FlurryAgent.logEvent(flurryEventCode);
	}

	private static String getAccountsString(List<Account> accounts) {
		// An empty list yields an empty string.
		String result = "";
		for (int i = 0; i < accounts.size(); i++) {
			if (i == 0)
				result += accounts.get(i).getName();
			else result += ", " + accounts.get(i).getName();
		}
		return result;
	}
	
	static public void logError(String errorMsg) {
		Map<String, String> params = new HashMap<>();
		// The message travels under the error_message key of an error event.
		params.put("error_message", errorMsg);   
		FlurryAgent.logEvent("error", params);
	}

	public static void logEvent(String string) {
		FlurryAgent.logEvent(string);
	}
}
