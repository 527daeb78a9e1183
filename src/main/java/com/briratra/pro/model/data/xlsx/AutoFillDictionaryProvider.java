/*
 * Builds and caches autocomplete dictionaries that map text values to how often they occur.
 * Descriptions are cached for expenses, profits, transfers and debts, and additional-field values
 * are cached per field for the first three. Each cache has a dirty flag. The next read after the
 * flag is set rebuilds that cache from its sheet, and because every flag starts true the first
 * read always scans the sheet. Callers must call the matching notify method after they change a
 * sheet; otherwise readers keep getting the stale map.
 */
package com.briratra.pro.model.data.xlsx;

import android.content.Context;
import android.util.SparseArray;

import com.briratra.pro.model.data.DescriptionExtractor;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.model.data.xlsx.sheet.recording.RecordSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AdditionalField;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.FlowSheetWithVarFields;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.TransferSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ExpenseSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.flow.ProfitSheet;
import com.briratra.pro.model.data.xlsx.sheet.recording.debt.DebtSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFillDictionaryProvider {

    /**
     * Dirty flags, one per cache. When a flag is true, the next getter rebuilds that cache from
     * its sheet instead of returning the stored map.
     */
    private boolean needToRefreshExpenseAutoFillCache = true;
    private boolean needToRefreshExpenseAdditionalCache = true;
    private boolean needToRefreshProfitAutoFillCache = true;
    private boolean needToRefreshProfitAdditionalCache = true;
    private boolean needToRefreshTransferAutoFillCache = true;
    private boolean needToRefreshTransferAdditionalCache = true;
    private boolean needToRefreshDebtAutoFillCache = true;
    /**
     * These stay null until the first read of each kind. A refresh replaces the map rather than
     * clearing it, so a map handed out earlier keeps its old entries.
     */
    private Map<String, Integer> expenseDescriptions;
    private Map<String, Integer> profitDescriptions;
    private Map<String, Integer> transferDescriptions;
    private Map<String, Integer> debtDescriptions;


    private final ExpenseSheet expenseSheet;
    private final ProfitSheet profitSheet;
    private final TransferSheet transferSheet;
    private final DebtSheet debtSheet;

    /**
     * Keyed by additional field id. Each cache is rebuilt as a whole, for all fields of its flow
     * at once.
     */
    private SparseArray<AdditionalFieldValuesCache> expenseAdditionalValues;
    private SparseArray<AdditionalFieldValuesCache> profitAdditionalValues;
    private SparseArray<AdditionalFieldValuesCache> transferAdditionalValues;
    private DescriptionExtractor extractor;


    public AutoFillDictionaryProvider(ExpenseSheet expenseSheet, ProfitSheet profitSheet, TransferSheet transferSheet, DebtSheet debtSheet) {
        this.expenseSheet = expenseSheet;
        this.profitSheet = profitSheet;
        this.transferSheet = transferSheet;
        this.debtSheet = debtSheet;
        extractor = new DescriptionExtractor();
    }

    /**
     * Returns the cached map itself, so a caller that modifies it changes the cache until the next
     * refresh. Any FlowType value other than the four handled gets a fresh empty map.
     */
    public Map<String, Integer> getDescriptionsWithFrequency(FlowType flowType) {

        switch (flowType) {
            case Expense:
                return getExpenseDescriptions();
            case Profit:
                return getProfitDescriptions();
            case Transfer:
                return getTransferDescriptions();
            case Debt:
                return getDebtDescriptions();
            default:
                return new HashMap<String, Integer>();
        }
    }

    /**
     * Only marks both expense caches stale; the sheet is not read until the next request.
     */
    public void notifyExpenseChanged() {
        needToRefreshExpenseAutoFillCache = true;
        needToRefreshExpenseAdditionalCache = true;
    }

    private Map<String, Integer> getExpenseDescriptions() {
        if (!needToRefreshExpenseAutoFillCache) {
            return expenseDescriptions;
        }

        expenseDescriptions = getDescriptions(expenseSheet);
        needToRefreshExpenseAutoFillCache = false;
        return expenseDescriptions;
    }

    public void notifyProfitChanged() {
        needToRefreshProfitAutoFillCache = true;
        needToRefreshProfitAdditionalCache = true;
    }

    public Map<String, Integer> getProfitDescriptions() {
        if (!needToRefreshProfitAutoFillCache) {
            return profitDescriptions;
        }

        profitDescriptions = getDescriptions(profitSheet);
        needToRefreshProfitAutoFillCache = false;
        return profitDescriptions;
    }


    public void notifyTransferChanged() {
        needToRefreshTransferAutoFillCache = true;
        needToRefreshTransferAdditionalCache = true;
    }

    public Map<String, Integer> getTransferDescriptions() {
        if (!needToRefreshTransferAutoFillCache) {
            return transferDescriptions;
        }

        transferDescriptions = getDescriptions(transferSheet);
        needToRefreshTransferAutoFillCache = false;
        return transferDescriptions;
    }

    /**
     * Debts keep no additional-field cache, so only the description flag needs resetting.
     */
    public void notifyDebtChanged() {
        needToRefreshDebtAutoFillCache = true;
    }

    public Map<String, Integer> getDebtDescriptions() {
        if (!needToRefreshDebtAutoFillCache) {
            return debtDescriptions;
        }

        debtDescriptions = getDescriptions(debtSheet);
        needToRefreshDebtAutoFillCache = false;
        return debtDescriptions;
    }


    /**
     * Creates a fresh map and has the extractor fill it from every record in the sheet. Each
     * rebuild therefore rescans the whole sheet.
     */
    private Map<String, Integer> getDescriptions(RecordSheet flowSheet) {
        Map<String, Integer> descriptions = new HashMap<String, Integer>();
        extractor.getDescriptions(flowSheet.getAllRecords(), descriptions);
        return descriptions;
    }

    /**
     * Debt and any other type fall through to a new empty map, because only expense, profit and
     * transfer sheets have additional fields here.
     */
    public Map<String, Integer> getFieldDictionaryWithFrequency(Context context, FlowType type, int fieldId) {
        switch (type) {
            case Expense:
                return getExpenseAdditionalValues(context, fieldId);
            case Profit:
                return getProfitAdditionalValues(context, fieldId);
            case Transfer:
                return getTransferAdditionalValues(context, fieldId);
            default:
                return new HashMap<String, Integer>();
        }
    }

    private Map<String, Integer> getExpenseAdditionalValues(Context context, int fieldId) {
        // The flag is per flow, not per field, so the first request for any one field after a
        // change rebuilds the dictionaries of every field in that flow.
        if (needToRefreshExpenseAdditionalCache) {
            expenseAdditionalValues = initCache(expenseSheet, context);
            needToRefreshExpenseAdditionalCache = false;
        }
        return getValuesForField(expenseAdditionalValues, fieldId);
    }

    private Map<String, Integer> getProfitAdditionalValues(Context context, int fieldId) {
        if (needToRefreshProfitAdditionalCache) {
            profitAdditionalValues = initCache(profitSheet, context);
            needToRefreshProfitAdditionalCache = false;
        }
        return getValuesForField(profitAdditionalValues, fieldId);
    }

    private Map<String, Integer> getTransferAdditionalValues(Context context, int fieldId) {
        if (needToRefreshTransferAdditionalCache) {
            transferAdditionalValues = initCache(transferSheet, context);
            needToRefreshTransferAdditionalCache = false;
        }
        return getValuesForField(transferAdditionalValues, fieldId);
    }

    /**
     * A field id with no cached entry yields a new empty map rather than null, so callers need no
     * null check.
     */
    private Map<String, Integer> getValuesForField(SparseArray<AdditionalFieldValuesCache> cache, int fieldId) {
        AdditionalFieldValuesCache values = cache.get(fieldId);
        return values == null? new HashMap<String, Integer>() : values.valuesCache;
    }

    /**
     * For each field in the sheet's additional-field list, asks the sheet for that field's
     * value-to-frequency dictionary and stores it under the field id. If two fields share an id,
     * the later one's map replaces the earlier one.
     */
    private SparseArray<AdditionalFieldValuesCache> initCache(FlowSheetWithVarFields flowSheet, Context context) {
        SparseArray<AdditionalFieldValuesCache> cache = new SparseArray<AdditionalFieldValuesCache>();
        List<AdditionalField> fieldList = flowSheet.getAdditionalFields(context);
        for (AdditionalField field : fieldList) {
            AdditionalFieldValuesCache fieldCache = new AdditionalFieldValuesCache(flowSheet.getFieldDictionaryWithFrequency(context, field.getFieldId()));
            cache.put(field.getFieldId(), fieldCache);
        }
        return cache;
    }



    /**
     * Holds one field's dictionary as an entry of the SparseArray caches.
     */
    private class AdditionalFieldValuesCache {

        Map<String, Integer> valuesCache;

        AdditionalFieldValuesCache(Map<String, Integer> valuesCache) {
            this.valuesCache = valuesCache;
        }
    }
}
