/*
 * Refreshes a cached copy of account balances used by home-screen widgets, then tells those
 * widgets to redraw. Construction always starts a refresh; updateInBackground starts one only when
 * at least one widget of either provider class is placed. Each refresh runs on its own thread. The
 * thread loads accounts from DataFile, stores them through AccountsCache, then sends an update
 * broadcast to every widget id. The context is shared between the caller and these threads.
 */
package com.briratra.pro.model.data.xlsx.sheet.account;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.view.widget.GaldatiaWidgetProvider;
import com.briratra.pro.view.widget.SmallerWidgetProvider;
import com.briratra.pro.view.widget.WidgetBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountCacheUpdater {

    private Context context;

    public AccountCacheUpdater(Context context){
        this.context = context;
        // Starts a refresh at once, whether or not any widgets exist.
        update();
    }

    /**
     * A NullPointerException raised during the check or the thread start is printed, and no
     * refresh happens.
     */
    public void updateInBackground(){
        try {
            if (needToUpdate())
                update();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private boolean needToUpdate(){
        return getWidgetIds().size() > 0;
    }

    /**
     * Merges the ids of both widget providers; each call returns a new list, so addAll does not
     * touch shared state.
     */
    private List<Integer> getWidgetIds() {
        List<Integer> result = getWidgetIds(GaldatiaWidgetProvider.class);
        result.addAll(getWidgetIds(SmallerWidgetProvider.class));
        return result;
    }

    private List<Integer> getWidgetIds(Class<?> widgetClass){
        ComponentName widgetName = new ComponentName(context, widgetClass);
        List<Integer> result = new ArrayList<>();
        addIds(result, widgetName);
        return result;
    }

    private void addIds(List<Integer> result, ComponentName widgetName){
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetName);
        // A null id array is treated the same as no widgets.
        if (ids != null){
            for(int id : ids)
                result.add(id);
        }
    }

    private void update(){
        // Each call starts a separate thread, so refreshes started close together can run at the
        // same time.
        UpdateThread updateThread = new UpdateThread();
        updateThread.start();
    }

    private class UpdateThread extends Thread{

        @Override
        public void run() {
            if (context != null) {
                try {
                    DataFile dataFile = DataFile.getInstance(context);
                    List<Account> accounts = dataFile.getAccounts();
                    AccountsCache accountsCache = new AccountsCache(context);
                    // The cache is written before the widgets are notified, so redrawn widgets can
                    // read the new balances. Any listed exception stops the refresh before
                    // notification.
                    accountsCache.saveAccounts(accounts);
                    notifyWidgets();
                }
                catch (IOException | XlsxException | GaldatiaException | NullPointerException e){
                    e.printStackTrace();
                }
            }
        }

        private void notifyWidgets(){
            notifyWidgets(GaldatiaWidgetProvider.class);
            notifyWidgets(SmallerWidgetProvider.class);
        }

        private void notifyWidgets(Class<?> widgetClass){
            List<Integer> ids = getWidgetIds(widgetClass);
            for (int id : ids)
                notifyWidget(id, widgetClass);
        }

        private void notifyWidget(int widgetId, Class<?> widgetClass){
            if (context == null)
                return;
            Intent updateIntent = new Intent(context, widgetClass);
            updateIntent.setAction(WidgetBase.UpdateAction);
            // The widget id is used as the request code, giving each widget its own PendingIntent
            // aimed at its provider class with the update action.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, updateIntent, 0);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
