/*
 * Tags each lexeme's kind; the calculator checks it before casting.
 */
package and.rivary.dialogcalc.core;

public enum LexemeType {
    NotSet,
    Digital,
    ArithmeticOperator,
    Bracket
}
