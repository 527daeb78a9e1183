/*
 * Orders SMS conversations grouped by key, newest first. sortSmsByDate sorts the map's entries by
 * the timestamp of each list's first message and returns only the keys in that order.
 * sortSmsForSender sorts each list in place so its newest message comes first.
 */
package com.briratra.pro.view.sms;

import com.briratra.pro.model.sms.Sms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SmsSorter {

    public List<String> sortSmsByDate(HashMap<String, ArrayList<Sms>> sms) {
        Set<Entry<String, ArrayList<Sms>>> set = sms.entrySet();
        List<Entry<String, ArrayList<Sms>>> list = new ArrayList<>(set);
        Collections.sort(list, createComparator());
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, ArrayList<Sms>> entry : list) {
            result.add(entry.getKey());
        }
        return result;
    }

    /**
     * Reads only element 0 of each list. The date ordering is therefore correct only when every
     * list already has its newest message first.
     */
    private static Comparator<Entry<String, ArrayList<Sms>>> createComparator() {
        return new Comparator<Entry<String, ArrayList<Sms>>>() {
            @Override
            public int compare(Entry<String, ArrayList<Sms>> lhs, java.util.Map.Entry<String, ArrayList<Sms>> rhs) {
                // Lists with no messages have no timestamp, so they are placed after the non-empty
                // ones.
                if (lhs.getValue().size() == 0) {
                    return 1;
                }
                if (rhs.getValue().size() == 0) {
                    return -1;
                }
                Calendar lDate = lhs.getValue().get(0).getTimestamp();
                Calendar rDate = rhs.getValue().get(0).getTimestamp();
                // Descending order: if rhs is later, delta is positive, compare returns 1 and lhs
                // is placed after rhs. For example, 1000 ms for lhs and 5000 ms for rhs gives
                // delta 4000 and a result of 1.
                long delta = rDate.getTimeInMillis() - lDate.getTimeInMillis();
                return getCompareValue(delta);
            }
        };
    }

    private HashMap<String, ArrayList<Sms>> sortSmsForSender(HashMap<String, ArrayList<Sms>> sms) {
        for (String key : sms.keySet()) {
            ArrayList<Sms> smsList = sms.get(key);
            Collections.sort(smsList, new Comparator<Sms>() {
                @Override
                public int compare(Sms lhs, Sms rhs) {
                    // Same descending rule as the entry comparator, so each sender's newest
                    // message ends up at index 0.
                    long delta = rhs.getTimestamp().getTimeInMillis() - lhs.getTimestamp().getTimeInMillis();
                    return getCompareValue(delta);
                }
            });
            // The list was sorted in place; putting it back under the same key leaves the map
            // unchanged.
            sms.put(key, smsList);
        }
        return sms;
    }
    private static int getCompareValue(long delta) {
        // Reduces the long difference to -1, 0 or 1. Casting the difference to int instead could
        // overflow and flip its sign for timestamps far apart.
        return delta == 0 ? 0 : delta < 0 ? -1 : 1;
    }
}
