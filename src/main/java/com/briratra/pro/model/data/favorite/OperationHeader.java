/*
 * Serves as the base key for grouping records into favorites. Account, description and the
 * subclass fields define equality and hashing. Frequency and frequent sums are mutable results
 * filled in after grouping, and they are left out of equals and hashCode.
 */
package com.briratra.pro.model.data.favorite;

import java.util.ArrayList;
import java.util.List;

public abstract class OperationHeader {
    private final String account;
    private final String description;
    private int frequency = 0;
    /**
     * Starts empty and is replaced by the provider with sums ordered by how often they occur.
     */
    private List<String> frequentSums;

    public OperationHeader(String account, String description, int frequency) {
        this.account = account;
        this.description = description;
        this.frequency = frequency;
        frequentSums = new ArrayList<>();
    }

    public String getAccount() {
        return account;
    }

    public String getDescription() {
        return description;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public List<String> getFrequentSums() { return frequentSums; }

    public void setFrequentSums(List<String> frequentSums) { this.frequentSums = frequentSums; }

    abstract boolean checkAdditionalFields(OperationHeader header);
    abstract int getAdditionalValuesHash();

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        // Subclass fields are checked first. Each subclass rejects headers of other types, so
        // headers of different kinds never compare equal even when the account and description
        // match.
        if (obj == null || !(obj instanceof OperationHeader)) return false;
        return checkAdditionalFields((OperationHeader)obj) &&
                account.equals(((OperationHeader) obj).account) &&
                description.equals(((OperationHeader) obj).description);
    }

    @Override
    public int hashCode() {
        return account.hashCode() ^ description.hashCode() ^ getAdditionalValuesHash();
    }
}
