/*
 * Picks autocomplete hints from a map of text to count. getFilteredByPrefix keeps the keys whose
 * lowercased text, or any space-separated word in it, starts with the prefix. getMostFrequentWords
 * then trims those keys to the configured maximum by count. The prefix is compared as given, so
 * callers pass it in lower case. The caller's map is copied first because the trimming step
 * removes entries as it picks them.
 */
package com.briratra.pro.view.pager.pages.accounting.description;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFillHintFilter {

    /**
     * Upper bound on returned hints; zero or less makes every call return an empty list before any
     * matching is done.
     */
    private final int valuesToDisplayMaxCount;

    public AutoFillHintFilter(int valuesToDisplayMaxCount){
        this.valuesToDisplayMaxCount = valuesToDisplayMaxCount;
    }

    public ArrayList<String> getFilteredByPrefix(String prefixString, Map<String, Integer> dictionaryWithFrequency){
        ArrayList<String> newValues = new ArrayList<>();
        if (valuesToDisplayMaxCount <= 0) {
            return newValues;
        }
        // Copied because getMostFrequentWords removes each picked entry from the map it receives.
        Map<String, Integer> wordsWithFrequencyCopy = new HashMap<>(dictionaryWithFrequency);
        for (String value : dictionaryWithFrequency.keySet()) {
            if (isDescriptionCorresponds(value, prefixString))
                newValues.add(value);
        }

        return getMostFrequentWords(newValues, wordsWithFrequencyCopy);
    }

    private boolean isDescriptionCorresponds(String value, String prefixString){
        String valueText = value.toLowerCase();
        // Whole-text match; an empty prefix matches every key here, since startsWith("") is true.
        if (valueText.startsWith(prefixString))
            return true;

        // Word match, so "red apple" matches prefix "ap" through its second word.
        String[] words = valueText.split(" ");
        for (String word : words) {
            if (word.startsWith(prefixString))
                return true;
        }
        return false;
    }

    /*
        * As new values list could be too big, we want to display only most frequent ones
        * Therefore we will leave only valuesToDisplayMaxCount of words in the result list,
        * which have the most frequency in dictionary
        */
    private ArrayList<String> getMostFrequentWords(ArrayList<String> dictionary, Map<String, Integer> dictionaryWithFrequency) {
        // With no matches valuesCount is 0 and the picking loop never runs, so an empty list comes
        // back.
        int valuesCount = Math.min(dictionary.size(), valuesToDisplayMaxCount);
        List<Integer> frequencies = new ArrayList<>();
        for (String word : dictionary) {
            frequencies.add(dictionaryWithFrequency.get(word));
        }

        // Ascending order, so the top counts sit at the end of the list.
        Collections.sort(frequencies);
        Integer frequenciesMaxIndex = frequencies.size() - 1;

        ArrayList<String> result = new ArrayList<>();

        // Index frequenciesMaxIndex - i walks the top valuesCount counts from smallest to largest,
        // so the result ends with the most frequent word. Example: counts a=5, b=2, c=9, d=5 and
        // maximum 3 sort to [2,5,5,9]; i=2,1,0 read 5, 5, 9 and give a, d, c, with ties taken in
        // dictionary order.
        for (int i = valuesCount - 1; i >= 0; i--) {
            Integer currentFrequency = frequencies.get(frequenciesMaxIndex - i);
            for (String description: dictionary) {
                if (dictionaryWithFrequency.containsKey(description) &&
                        dictionaryWithFrequency.get(description).equals(currentFrequency)) {
                    result.add(description);
                    // Removing the picked word keeps a tied count from returning the same word
                    // twice.
                    dictionaryWithFrequency.remove(description);
                    break;
                }
            }
        }
        return result;
    }

}
