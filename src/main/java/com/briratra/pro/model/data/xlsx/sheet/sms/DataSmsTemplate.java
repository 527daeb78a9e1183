/*
 * Parses an SMS template body into an ordered list of fixed-text and value items, then uses that
 * list to pull the sum, balance and place out of an incoming message. setTemplateBody splits the
 * body on the tags defined in Block and records where the sum, place and balance items sit. It
 * rejects bodies whose sum is missing, or whose sum or balance is not bounded by fixed text.
 * getTemplateData walks the same list over an SMS with a moving cursor, matching fixed text in
 * order and cutting each value out up to the next fixed text. The item list is not parcelled; it
 * is rebuilt from the body when read back.
 */
package com.briratra.pro.model.data.xlsx.sheet.sms;

import android.os.Parcel;
import android.os.Parcelable;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.StringHelper;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.flowtype.FlowType;
import com.briratra.pro.view.sms.template.SmsPartType;
import com.briratra.pro.view.sms.template.SmsSumConverter;

import java.util.ArrayList;

public class DataSmsTemplate implements Parcelable {
    private FlowType type;
    private String sender;
    private String name;
    private String templateBody;
    private String account;
    private String dstAccount;
    private CategoryBase category;
    private int rowIndex;

    /**
     * Positions in items of the sum, place and balance items, or -1 when the body has none. They
     * are reset before each parse, and if a tag appears twice the later position wins.
     */
    int sumIdx = -1;
    int placeIdx = -1;
    int balanceIdx = -1;

    private ArrayList<Item> items;

    /**
     * Shared prefix of every tag, used to jump to the next candidate tag, so plain text between
     * tags is passed over while parsing.
     */
    private static final String TagBegin = "<--";

    /**
     * The body is parsed last, after type and category are set, because place parsing reads both.
     * An invalid body makes the constructor throw.
     */
    public DataSmsTemplate(FlowType type, String sender, String name, String templateBody, String account, String dstAccount, CategoryBase category, int rowIndex) throws GaldatiaException {
        this.type = type;
        this.sender = sender;
        this.name = name;
        this.category = category;
        this.account = account;
        this.dstAccount = dstAccount;
        this.rowIndex = rowIndex;
        setTemplateBody(templateBody);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. The category is not in the parcel, so it
     * stays null here, and non-transfer templates then accept only the bare place tag. A parse
     * error is swallowed, leaving whatever items were read before it.
     */
    private DataSmsTemplate(Parcel in) {
        type = FlowType.valueOf(in.readString());
        sender = in.readString();
        name = in.readString();
        templateBody = in.readString();
        account = in.readString();
        dstAccount = in.readString();
        rowIndex = in.readInt();
        try {
            setTemplateBody(templateBody);
        } catch (GaldatiaException ignored) {
        }
    }

    public FlowType getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String acc) {
        account = acc;
    }

    public String getDstAccount() {
        return dstAccount;
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public CategoryBase getCategory() {
        return category;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Returns the stored place text for a template that keeps one, an empty string when the place
     * is read from each message, and null when the body has no place tag.
     */
    public String getPlaceValue() {
        return placeIdx == -1 ? null : items.get(placeIdx).getValue();
    }

    /**
     * Parsing starts at position 0 and stops once a part returns -1. That happens at the end of
     * the body, or at a "<--" that begins none of the known tags, and nothing after that point is
     * read. The order check then runs on the full list.
     */
    public void setTemplateBody(String templateBody) throws GaldatiaException {
        this.templateBody = templateBody;
        items = new ArrayList<>();
        int curPos = 0;
        sumIdx = -1;
        placeIdx = -1;
        balanceIdx = -1;
        do {
            curPos = handleTemplatePart(templateBody, curPos);
        }
        while (curPos != -1);
        checkItemsOrder();
    }

    /**
     * Finds the next "<--" at or after curPos and tries the fix, sum, place and balance tags at
     * exactly that spot, in that order. Returns the position just past the matched tag, or -1.
     */
    private int handleTemplatePart(String templateBody, int curPos) throws GaldatiaException {
        int indexOf = templateBody.indexOf(TagBegin, curPos);
        int fixItemEnd = indexOf == -1 ? -1 : tryToGetFixItem(templateBody, indexOf);
        if(fixItemEnd == -1 && indexOf != -1) {
            int sumItemEnd = tryToGetSumItem(templateBody, indexOf);
            if(sumItemEnd != -1) {
                fixItemEnd = sumItemEnd;
            } else {
                int placeItemEnd = tryToGetPlaceItem(templateBody, indexOf);
                if(placeItemEnd != -1) {
                    fixItemEnd = placeItemEnd;
                } else {
                    int balanceItemEnd = tryToGetBalanceItem(templateBody, indexOf);
                    if(balanceItemEnd != -1) {
                        fixItemEnd = balanceItemEnd;
                    }
                }
            }
        }
        return fixItemEnd;
    }

    /**
     * Matches only when the fix-begin tag starts exactly at curPos. For example, "<-- fix begin
     * -->Paid <-- fix end -->" gives a Fix item "Paid ". A begin tag with no end tag throws.
     */
    private int tryToGetFixItem(String templateBody, int curPos) throws GaldatiaException {
        int positionToReturn = -1;
        int posFixBegin = templateBody.indexOf(Block.TagFixBegin, curPos);
        if (posFixBegin != -1 && posFixBegin == curPos) {
            positionToReturn = posFixBegin + Block.TagFixBegin.length();
            int posFixEnd = templateBody.indexOf(Block.TagFixEnd, positionToReturn);
            if (posFixEnd == -1) {
                throw new GaldatiaException(StringHelper.getString(R.string.error_in_template));
            }
            positionToReturn = posFixEnd + Block.TagFixEnd.length();
            String value = templateBody.substring(posFixBegin + Block.TagFixBegin.length(), posFixEnd);
            items.add(new Item(SmsPartType.Fix, value));
        }
        return positionToReturn;
    }

    private int tryToGetSumItem(String templateBody, int curPos) {
        int i = -1;
        int posSum = templateBody.indexOf(Block.TagSum, curPos);
        if (posSum != -1 && posSum == curPos) {
            sumIdx = items.size();
            items.add(new Item(SmsPartType.Sum, ""));
            i = posSum + Block.TagSum.length();
        }
        return i;
    }

    /**
     * Uses Block's rule, so parsing matches what Block writes. When the place is read from the
     * message, only the bare tag is accepted; otherwise the tagged text is tried first, then the
     * bare tag.
     */
    private int tryToGetPlaceItem(String templateBody, int curPos) throws GaldatiaException {
        return Block.isPlaceReadFromMessage(type, category) ?
                tryToGetPlaceWithoutValue(templateBody, curPos) : tryToGetPlaceWithValue(templateBody, curPos);
    }

    /**
     * A place-begin tag at curPos needs a later end tag, or the body is rejected. The text between
     * the two tags becomes the place value.
     */
    private int tryToGetPlaceWithValue(String templateBody, int curPos) throws GaldatiaException {
        int posPlaceBegin = templateBody.indexOf(Block.TagPlaceBegin, curPos);
        int i;
        if (posPlaceBegin != -1 && posPlaceBegin == curPos) {
            int positionToReturn = posPlaceBegin + Block.TagPlaceBegin.length();
            int posPlaceEnd = templateBody.indexOf(Block.TagPlaceEnd, positionToReturn);
            if (posPlaceEnd == -1) {
                throw new GaldatiaException(StringHelper.getString(R.string.error_in_template));
            }
            i = posPlaceEnd + Block.TagPlaceEnd.length();
            String value = templateBody.substring(posPlaceBegin + Block.TagPlaceBegin.length(), posPlaceEnd);
            placeIdx = items.size();
            items.add(new Item(SmsPartType.Place, value));
        } else {
            i = tryToGetPlaceWithoutValue(templateBody, curPos);
        }
        return i;
    }

    /**
     * The empty value later tells getPlaceForSms to cut the place out of the message.
     */
    private int tryToGetPlaceWithoutValue(String templateBody, int curPos) {
        int i = -1;
        int posPlace = templateBody.indexOf(Block.TagPlace, curPos);
        if (posPlace != -1 && posPlace == curPos) {
            placeIdx = items.size();
            items.add(new Item(SmsPartType.Place, ""));
            i = posPlace + Block.TagPlace.length();
        }
        return i;
    }

    private int tryToGetBalanceItem(String templateBody, int curPos) {
        int i = -1;
        int posBalance = templateBody.indexOf(Block.TagBalance, curPos);
        if (posBalance != -1 && posBalance == curPos) {
            balanceIdx = items.size();
            items.add(new Item(SmsPartType.Balance, ""));
            i = posBalance + Block.TagBalance.length();
        }
        return i;
    }

    private void checkItemsOrder() throws GaldatiaException {
        checkSumOrder();
        checkBalanceOrder();
    }

    private void checkSumOrder() throws GaldatiaException {
        if (sumIdx == -1) {
            throw new GaldatiaException(StringHelper.getString(R.string.error_in_template_sum_not_found));
        }
        checkValueOrder(sumIdx, R.string.error_template_2);
    }

    private void checkBalanceOrder() throws GaldatiaException {
        if (balanceIdx != -1) {
            checkValueOrder(balanceIdx, R.string.error_template_balance_surround);
        }
    }

    /**
     * A value item must be first or follow a Fix item, and be last or precede one, because
     * extraction ends a value at the next item's text. For example, a sum followed directly by a
     * balance is rejected. The catch turns any exception from these checks into the same error.
     */
    private void checkValueOrder(int valueIndex, int surroundError) throws GaldatiaException {
        try {
            if (!isValueBeginCorrect(valueIndex) || !isValueEndCorrect(valueIndex)) {
                throw new GaldatiaException(StringHelper.getString(surroundError));
            }
        }
        catch (Exception e) {
            throw new GaldatiaException(StringHelper.getString(surroundError));
        }
    }

    private boolean isValueBeginCorrect(int valueIndex) {
        return valueIndex == 0 || typeOf(valueIndex - 1) == SmsPartType.Fix;
    }

    private boolean isValueEndCorrect(int valueIndex) {
        return items.size() - 1 == valueIndex || typeOf(valueIndex + 1) == SmsPartType.Fix;
    }

    private SmsPartType typeOf(int index) {
        return items.get(index).getType();
    }


    /**
     * Returns -1 for a missing sum or balance and null for a missing place. The walk stops at the
     * first text or value not found, keeping what was found so far, and a missing place also
     * clears the sum. The cursor moves only past matched Fix text, so the next Fix search starts
     * where the value began.
     */
    public TemplateData getTemplateData(String sms) {
        if(items.size() == 0 || sms == null) {
            return new TemplateData(-1, -1, null);
        }
        int curPos = 0;
        double sum = -1;
        double balance = -1;
        String place = null;

        // Example: items Fix "Paid ", Sum, Fix " USD" on "Paid 12.50 USD". The first Fix moves
        // curPos to 5, the sum is cut from 5 up to " USD" at 10 giving "12.50", and the last Fix
        // moves curPos to 14.
        for (Item item : items) {
            if (item.getType() == SmsPartType.Fix) {
                int posStart = sms.indexOf(item.getValue(), curPos);
                if (posStart == -1) {
                    break;
                } else {
                    curPos = posStart + item.getValue().length();
                }
            }
            else if (item.getType() == SmsPartType.Sum) {
                sum = getSumForSms(sms, curPos);
                if (sum == -1) {
                    break;
                }
            }
            else if (item.getType() == SmsPartType.Balance) {
                balance = getBalanceForSms(sms, curPos);
                if (balance == -1) {
                    break;
                }
            }
            else if (item.getType() == SmsPartType.Place) {
                place = getPlaceForSms(sms, curPos);
                if (place == null) {
                    sum = -1;
                    break;
                }
            }
        }

        return new TemplateData(sum, balance, place);
    }

    /**
     * With no place item, the template name is used. An empty place value takes the message text
     * from posStart up to the next Fix item's text, or to the end of the message; it gives null if
     * that text is absent or posStart is -1. A stored place value is returned only if it occurs at
     * or after posStart.
     */
    public String getPlaceForSms(String sms, int posStart) {
        String placeValue;
        if(placeIdx == -1) {
            placeValue = name;
        } else {
            placeValue = items.get(placeIdx).getValue();
            if (placeValue == null || placeValue.equals("")) {
                if(posStart == -1) {
                    placeValue = null;
                } else {
                    int posEnd;
                    if(placeIdx + 1 != items.size() && items.get(placeIdx + 1).getType() == SmsPartType.Fix) {
                        posEnd = sms.indexOf(items.get(placeIdx + 1).getValue(), posStart);
                        if (posEnd == -1) {
                            return null;
                        }
                    } else {
                        posEnd = sms.length();
                    }
                    placeValue = sms.substring(posStart, posEnd);
                }
            } else {
                if (sms.indexOf(placeValue, posStart) == -1) {
                    placeValue = null;
                }
            }
        }
        return placeValue;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public double getSumForSms(String sms, int posStart) {
        return getValue(sms, posStart, sumIdx);
    }

    public double getBalanceForSms(String sms, int posStart) {
        return getValue(sms, posStart, balanceIdx);
    }

    /**
     * Gives -1 when the item is absent, posStart is -1, the end text is not found, or
     * SmsSumConverter throws on the cut text.
     */
    private double getValue(String sms, int posStart, int itemIndex) {
        double d = -1;
        if (itemIndex != -1 && posStart != -1) {
            int posEnd = getItemEnd(sms, posStart, itemIndex);
            if (posEnd != -1) {
                String str = sms.substring(posStart, posEnd);
                try {
                    d = SmsSumConverter.toDouble(str);
                } catch (Exception ignored) {
                }
            }
        }
        return d;
    }

    /**
     * The last item runs to the end of the message. Any other value ends where the next item's
     * text occurs at or after posStart, which is why checkValueOrder requires that neighbour to be
     * Fix.
     */
    private int getItemEnd(String sms, int posStart, int itemIndex) {
        return itemIndex == items.size() - 1 ? sms.length() : sms.indexOf(items.get(itemIndex + 1).getValue(), posStart);
    }

    /**
     * Category and parsed items are not written, and the reading constructor must read fields back
     * in this same order.
     */
    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeString(type.name());
        dst.writeString(sender);
        dst.writeString(name);
        dst.writeString(templateBody);
        dst.writeString(account);
        dst.writeString(dstAccount);
        dst.writeInt(rowIndex);
    }

    public static final Creator<DataSmsTemplate> CREATOR = new Creator<DataSmsTemplate>() {
        @Override
        public DataSmsTemplate createFromParcel(Parcel in) {
            return new DataSmsTemplate(in);
        }

        @Override
        public DataSmsTemplate[] newArray(int size) {
            return new DataSmsTemplate[size];
        }
    };

    /**
     * One parsed part: literal text for Fix, the stored text for a place between place tags, and
     * empty for sum, balance and a bare place.
     */
    private static class Item {
        private SmsPartType type;
        private String value;

        public Item(SmsPartType type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public SmsPartType getType() {
            return type;
        }
    }

}
