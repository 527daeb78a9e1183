/*
 * Gathers non-empty record descriptions from a list of records into a container the caller
 * supplies. One overload adds each distinct description once, in first-seen order. The other
 * counts how often each description occurs. Both change their argument and return nothing.
 */
package com.briratra.pro.model.data;

import com.briratra.pro.model.data.xlsx.sheet.recording.Record;

import java.util.List;
import java.util.Map;

public class DescriptionExtractor {
    public<T extends Record> void getDescriptions(List<T> records, List<String> descriptions){
        for (T record : records) {
            String description = record.getDescription();

            // Empty descriptions are skipped. contains scans the whole list, so duplicates are
            // found by equals.
            if ((description.length()!=0) && !descriptions.contains(description)) {
                descriptions.add(description);
            }
        }
    }
    public<T extends Record> void getDescriptions(List<T> records, Map<String, Integer> descriptionFreq){
        for (T record : records) {
            String description = record.getDescription();
            if (description.length()!=0){
                if (! descriptionFreq.containsKey(description)) {  // если такого ключа еще нет :
                    descriptionFreq.put(description, 1);
                }
                else {
                    // Counts add to what the map already holds. For example, records "Taxi",
                    // "Taxi", "" turn an empty map into {Taxi=2}.
                    Integer freq = descriptionFreq.get(description);
                    descriptionFreq.put(description, freq + 1);
                }
            }
        }
    }
}
