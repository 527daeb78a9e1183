/*
 * Holds a number as text that grows digit by digit or is built from a double, and parses that text
 * back for arithmetic. isDecimalPointPresent blocks a second point and decides when zeros may be
 * appended.
 */
package and.rivary.dialogcalc.core;

import java.text.DecimalFormat;

public class NumberLexeme extends Lexeme {
    DecimalFormat format = new DecimalFormat();
    boolean isDecimalPointPresent;
    
    public NumberLexeme(double number) {
        super(LexemeType.Digital, "");
        
        format.setGroupingUsed(false);
        // No grouping and unlimited fraction digits keep the text readable by Double.parseDouble.
        format.setMaximumFractionDigits(Integer.MAX_VALUE);
        content = format.format(number);
        
        // The default-locale DecimalFormat may write a comma as decimal separator; it still counts
        // as a point and is normalised below.
        if (content.contains(".") || content.contains(",")) {
            isDecimalPointPresent = true;
        }
        
        content = content.replace(",", ".");
    }
    
    public NumberLexeme(int digit) {
        super(LexemeType.Digital, "" + digit);
        
        if (digit < 0 || digit > 9) {
            throw new IllegalArgumentException();
        }
        
        isDecimalPointPresent = false;
    }
    
    public void addDigit(int digit) {
        // Digits are ignored once the text passes 20 characters; a lone "0" is replaced, so typing
        // 0 then 5 gives "5".
        if (content.length() <= 20) {
            if (content.equals("0")) {
                content = "" + digit;
            }
            else if (digit == 0) {
                addZero();
            }
            else if (digit >= 1 && digit <= 9) {
                content += digit;
            }
        }
    }
    
    private void addZero() {
        if (isDecimalPointPresent && content.length() >= 2) {
            content += "0";
        }
        else if (!isDecimalPointPresent && content.length() > 0) {
            content += "0";
        }
    }
    
    public void addDecimalPoint() {
        // A point needs a digit before it and is added only once.
        if (!isDecimalPointPresent && content.length() != 0) {
            content += ".";
            isDecimalPointPresent = true;
        }
    }
    
    public double getNumber() {
        content = content.replace(",", ".");
        
        return Double.parseDouble(content);
    }
    
    @Override
    public String toString() {
        return content;
    }

    @Override
    public void removeSymbol() {
        if (content.length() != 0) {
            content = content.substring(0, content.length() - 1);
        }
    }

}
