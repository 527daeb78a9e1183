/*
 * Builds the intents that start SyncService and decodes them inside the service. Every intent
 * names SyncService explicitly, carries one fixed action string, and stores the CloudAction's
 * name() under one extra key. The SMS variant adds a serialized SmsData under a second key.
 */
package com.briratra.pro.model.cloud.service;

import android.content.Context;
import android.content.Intent;

import com.briratra.pro.model.data.xlsx.sheet.sms.DataSmsTemplate;
import com.briratra.pro.model.data.xlsx.sheet.sms.TemplateData;

public class CloudServiceController {
    private final static String PerformAction = "com.galdatia.cloud.PerformAction";
    private final static String Action = "action_to_perform";
    private final static String SmsDataKey = "sms_data";

    public static void startPeriodicalSync(Context context){
        startService(context, CloudAction.StartPeriodicalSync);
    }

    public static void stopPeriodicalSync(Context context){
        startService(context, CloudAction.StopPeriodicalSync);
    }

    public static void downloadFromCloud(Context context){
        startService(context, CloudAction.Download);
    }

    public static void uploadToCloud(Context context){
        startService(context, CloudAction.Upload);
    }

    public static void addSmsWithSync(Context context, DataSmsTemplate template, TemplateData templateData){
        SmsData smsData = new SmsData(template, templateData);
        Intent intent   = createServiceIntent(context, CloudAction.AddSmsWithSynchronization);
        intent.putExtra(SmsDataKey, smsData);
        context.startService(intent);
    }

    /**
     * Returns null when the intent has no SMS extra, which SyncService checks before queuing a
     * worker.
     */
    public static SmsData getSmsData(Intent intent){
        return (SmsData) intent.getSerializableExtra(SmsDataKey);
    }

    private static void startService(Context context, CloudAction action){
        Intent intent  = createServiceIntent(context, action);
        context.startService(intent);
    }

    private static Intent createServiceIntent(Context context, CloudAction action){
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(PerformAction);
        // Stored as the constant's name, so getAction must map it back with valueOf.
        intent.putExtra(Action, action.name());
        return intent;
    }

    public static CloudAction getAction(Intent intent){
        // Enum.valueOf throws NullPointerException if the extra is missing and
        // IllegalArgumentException for a name that matches no constant, rather than returning
        // null.
        return CloudAction.valueOf(intent.getStringExtra(Action));
    }
}
