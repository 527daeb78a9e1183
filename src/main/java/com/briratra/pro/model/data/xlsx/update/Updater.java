/*
 * Runs every sheet updater on a data file and saves the file once, and only when at least one
 * updater reported a change. A failed save is printed to the stack trace and not passed on, so
 * callers cannot tell whether the upgrade was stored.
 */
package com.briratra.pro.model.data.xlsx.update;

import android.content.Context;

import com.briratra.pro.model.data.xlsx.DataFile;
import com.briratra.pro.model.data.xlsx.XlsxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Updater {
    private final Context context;

    public Updater(Context context) {
        this.context = context;
    }

    public void update(DataFile dataFile) {
        List<SheetUpdater> updaters = getUpdaters();
        boolean result = false;
        for (SheetUpdater updater : updaters) {
            boolean updateResult = updater.update(dataFile);
            // The update call sits on the left of ||, so each updater runs even after an earlier
            // one has already returned true.
            result = updateResult || result;
        }
        if (result)
            try {
                dataFile.save(context);
            } catch (IOException | XlsxException e) {
                e.printStackTrace();
            }
    }

    private List<SheetUpdater> getUpdaters() {
        // A fresh list is built on each call and runs in this order: SMS, profit, expense,
        // accounts.
        List<SheetUpdater> updaters = new ArrayList<>();
        updaters.add(new SmsUpdater());
        updaters.add(new ProfitUpdater());
        updaters.add(new ExpenseUpdater());
        updaters.add(new AccountsUpdater());
        return updaters;
    }
}
