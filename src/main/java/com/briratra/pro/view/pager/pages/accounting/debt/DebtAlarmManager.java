/*
 * Decides which unpaid debts need a reminder and passes each one to DebtNotifier. Private
 * SharedPreferences remember which debts were already scheduled and when the last run happened. On
 * the first run of a calendar day every unpaid debt is alarmed; later runs that same day alarm
 * only debts that match no stored snapshot. Either way the stored snapshot list is replaced with
 * the current unpaid debts. Snapshots are json-simple objects compared on sum, type, account,
 * subject and the calendar day of both dates, and every run ends by saving the current time.
 */
package com.briratra.pro.view.pager.pages.accounting.debt;

import android.content.Context;
import android.content.SharedPreferences;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.Debt;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DebtAlarmManager {
    private static final String DebtAlarmDb = "debt_alarm_db";
    private static final String DebtsArray = "debts_array";
    private static final String DebtSum = "debt_sum";
    private static final String DebtSubject = "debt_subject";
    private static final String DebtDate = "debt_date";
    private static final String DebtPaymentDate = "debt_payment_date";
    private static final String DebtAccount = "debt_account";
    private static final String DebtTypeKey = "debt_type";
    private static final String AlreadyAlarmedDebts = "alarmed_debt";
    private static final String LastUpdateDate = "debts_update_date";

    private Context context;
    private SharedPreferences preferences;

    public DebtAlarmManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(DebtAlarmDb, Context.MODE_PRIVATE);
    }

    public void createDebtAlarms(IDataFile dataFile) {
        // A NullPointerException while reading records or creating alarms ends the run silently;
        // alarms created before it remain, and the last-update time is not saved.
        try {
            List<Debt> debts = dataFile.getDebtSheet().getAllRecords();
            createDebtAlarms(debts);
        } catch (NullPointerException e) {
        }
    }

    public void createDebtAlarms(List<Debt> debts) {
        DebtNotifier debtNotifier = new DebtNotifier(context);
        List<Debt> debtsToAlarm = getDebtsToAlarm(debts);
        for (Debt debt : debtsToAlarm) {
            debtNotifier.createAlarmForDebt(debt);
        }
        saveLastUpdateDate();
    }

    private List<Debt> getDebtsToAlarm(List<Debt> debts) {
        List<Debt> notPayed = new ArrayList<>();
        for (Debt debt : debts) {
            // Every debt type except Paid counts as still owed.
            if (debt.getDebtType() != DebtType.Paid) {
                notPayed.add(debt);
            }
        }
        // On a new day every unpaid debt is alarmed again and becomes the stored list; otherwise
        // only the ones not stored yet are returned.
        if (isUpdatedOutdated()) {
            registerAlarmForDebts(notPayed);
        } else {
            notPayed = getRemainedDebts(notPayed);
        }
        return notPayed;
    }

    private List<Debt> getRemainedDebts(List<Debt> debts) {
        List<Debt> debtsToAlarm = new ArrayList<>();
        List<Debt> alreadyRegistered = getRegisteredDebts();
        for (Debt debt : debts) {
            if (!isAlarmAlreadyCreated(debt, alreadyRegistered)) {
                debtsToAlarm.add(debt);
            }
        }
        // The full current unpaid list is stored, not only the new debts, so debts paid or removed
        // since the last run leave the snapshot.
        registerAlarmForDebts(debts);
        return debtsToAlarm;
    }

    private boolean isUpdatedOutdated() {
        Calendar update = getLastUpdateDate();
        Calendar current = Calendar.getInstance();
        // Outdated means a later year, or the same year and a later day of year: last run on day
        // 40 and now day 41 gives true, while a second run on day 40 gives false. A missing
        // timestamp reads as 0, the start of 1970, so the first run ever is outdated.
        return (current.get(Calendar.YEAR) > update.get(Calendar.YEAR)) ||
                ((current.get(Calendar.YEAR) == update.get(Calendar.YEAR)) &&
                        (current.get(Calendar.DAY_OF_YEAR) > update.get(Calendar.DAY_OF_YEAR)));
    }

    private boolean isAlarmAlreadyCreated(Debt debt, List<Debt> registeredDebts) {
        boolean found = false;
        for (Debt d : registeredDebts) {
            if (areEquals(d, debt)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The description and record index are not compared, and both dates are matched only to the
     * day.
     */
    private boolean areEquals(Debt left, Debt right) {
        return (left.getSum().equals(right.getSum())) &&
                (left.getDebtType() == right.getDebtType()) &&
                (left.getAccount().equals(right.getAccount())) &&
                (left.getSubject().equals(right.getSubject())) &&
                (areDatesEquals(left.getDate(), right.getDate())) &&
                (areDatesEquals(left.getPaymentDate(), right.getPaymentDate()));
    }

    private boolean areDatesEquals(Calendar left, Calendar right) {
        // Time of day is ignored, so two dates a few hours apart on the same day count as equal.
        return (left.get(Calendar.YEAR) == right.get(Calendar.YEAR)) &&
                (left.get(Calendar.MONTH) == right.get(Calendar.MONTH)) &&
                (left.get(Calendar.DAY_OF_MONTH) == right.get(Calendar.DAY_OF_MONTH));
    }

    private void registerAlarmForDebts(List<Debt> debts) {
        SharedPreferences.Editor editor = preferences.edit();
        JSONArray array = new JSONArray();
        for (Debt debt : debts) {
            array.add(getDebt(debt));
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DebtsArray, array);
        editor.putString(AlreadyAlarmedDebts, jsonObject.toJSONString());
        // commit writes synchronously, so the list is stored before createDebtAlarms continues.
        editor.commit();
    }

    private JSONObject getDebt(Debt debt) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DebtSum, debt.getSum());
        jsonObject.put(DebtSubject, debt.getSubject());
        // Both dates are stored as epoch milliseconds and read back by getDate.
        jsonObject.put(DebtDate, debt.getDate().getTimeInMillis());
        jsonObject.put(DebtPaymentDate, debt.getPaymentDate().getTimeInMillis());
        jsonObject.put(DebtAccount, debt.getAccount());
        jsonObject.put(DebtTypeKey, debt.getDebtType().name());
        return jsonObject;
    }

    private List<Debt> getRegisteredDebts() {
        List<Debt> debts = new ArrayList<>();
        // With nothing stored, "{}" parses to an object with no array, giving an empty list so
        // every unpaid debt is treated as new.
        JSONObject jsonObject = (JSONObject) JSONValue.parse(preferences.getString(AlreadyAlarmedDebts, "{}"));
        JSONArray array = (JSONArray) jsonObject.get(DebtsArray);
        if (array != null) {
            for (Object debt : array) {
                debts.add(getDebt((JSONObject) debt));
            }
        }
        return debts;
    }

    private Debt getDebt(JSONObject serialized) {
        String sum = (String) serialized.get(DebtSum);
        String subject = (String) serialized.get(DebtSubject);
        String account = (String) serialized.get(DebtAccount);
        Calendar date = getDate(serialized, DebtDate);
        Calendar paymentDate = getDate(serialized, DebtPaymentDate);
        DebtType debtType = DebtType.valueOf((String) serialized.get(DebtTypeKey));
        // The rebuilt Debt has index -1 and an empty description; it is used only for comparison
        // in areEquals, which ignores both.
        return new Debt(-1, sum, date, paymentDate, debtType, subject, account, "");
    }

    private Calendar getDate(JSONObject jsonObject, String dateKey) {
        // json-simple parses integer numbers as Long, hence the cast before the timestamp is set.
        long date = (Long) jsonObject.get(dateKey);
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(date);
        return result;
    }

    private void saveLastUpdateDate() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LastUpdateDate, Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    private Calendar getLastUpdateDate() {
        long time = preferences.getLong(LastUpdateDate, 0);
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTimeInMillis(time);
        return updateDate;
    }
}
