/*
 * Holds the shared logic for favorite operations. getStatistics turns records into headers through
 * the subclass's convert and getHeader, and groups the records by header. getFavoriteOperations
 * keeps groups with at least two records, gives each header its count and its sums ordered by
 * frequency, then sorts the headers by descending count. getRecentPeriod supplies the 90-day
 * window that subclasses filter by before grouping. The returned headers are the map keys
 * themselves, updated in place.
 */
package com.briratra.pro.model.data.favorite;

import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.xlsx.sheet.recording.Record;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.DatesPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FavoriteOperationsProvider<HeaderType extends OperationHeader, RecordType extends Record> {
    protected final IDataFile dataFile;
    private static final int FavoriteOperationsPeriodInDays = 90;
    /**
     * Minimum group size for a header to count as a favorite.
     */
    static final int FavoriteOperationsFrequency = 2;

    FavoriteOperationsProvider(IDataFile dataFile) {
        this.dataFile = dataFile;
    }

    // Returns the distinct sums of the records, most frequent first
    List<String> getFrequentSums(List<RecordType> records) {
        Map<String, Integer> sumStatistics = new HashMap<>();
        for (RecordType record : records) {
            String sum = record.getCorrectedSum();
            // A new sum is seeded with 0 so the increment below gives 1; for sums "10","10","5"
            // the map ends as 10→2, 5→1, giving ["10","5"].
            if (!sumStatistics.containsKey(sum)) {
                sumStatistics.put(sum, 0);
            }
            Integer value = sumStatistics.get(sum);
            sumStatistics.put(sum, value + 1);
        }
        return getFrequentValues(sumStatistics);
    }

    // Keeps headers seen often enough and orders them by descending frequency
    List<HeaderType> getFavoriteOperations(Map<HeaderType, List<RecordType>> statistics) {
        List<HeaderType> favorite = new ArrayList<>();
        for (Map.Entry<HeaderType, List<RecordType>> entry : statistics.entrySet())
        {
            int frequency = entry.getValue().size();
            if (frequency >= FavoriteOperationsFrequency) {
                HeaderType header = entry.getKey();
                header.setFrequency(frequency);
                header.setFrequentSums(getFrequentSums(entry.getValue()));
                favorite.add(header);
            }
        }
        // The sort is stable, so headers with equal frequency keep the HashMap's iteration order,
        // which is unspecified.
        Collections.sort(favorite, new Comparator<HeaderType>() {
            public int compare(HeaderType l, HeaderType r) {
                // Larger frequency comes first; counts are list sizes, so the subtraction cannot
                // overflow.
                return r.getFrequency() - l.getFrequency();
            }
        });
        return favorite;
    }

    private List<String> getFrequentValues(final Map<String, Integer> sumStatistics) {
        List<String> frequent = new ArrayList<>();
        frequent.addAll(sumStatistics.keySet());
        Collections.sort(frequent, new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                int left = sumStatistics.get(lhs);
                int right = sumStatistics.get(rhs);
                // Orders by descending count; ties keep HashMap key order.
                return right - left;
            }
        });
        return frequent;
    }

    DatesPeriod getRecentPeriod() {
        Calendar end = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        // The window runs from 90 days before now up to now, both measured on the default
        // calendar.
        begin.add(Calendar.DAY_OF_YEAR, -FavoriteOperationsPeriodInDays);
        return new DatesPeriod(begin, end);
    }

    // Groups the records of the matching type by their operation header
    Map<HeaderType, List<RecordType>> getStatistics(List<? extends Record> last) {
        Map<HeaderType, List<RecordType>> recordsDistribution = new HashMap<>();
        for (Record record : last) {
            // convert returns null for records of another kind, so mixed lists are filtered here.
            RecordType converted = convert(record);
            if (converted != null) {
                HeaderType header = getHeader(converted);
                // The lookup relies on the header's equals and hashCode, so records with equal
                // field values share one list.
                if (!recordsDistribution.containsKey(header)) {
                    recordsDistribution.put(header, new ArrayList<RecordType>());
                }
                List<RecordType> records = recordsDistribution.get(header);
                records.add(converted);
            }
        }
        return recordsDistribution;
    }

    abstract HeaderType getHeader(RecordType record);

    abstract RecordType convert(Record record);
}
