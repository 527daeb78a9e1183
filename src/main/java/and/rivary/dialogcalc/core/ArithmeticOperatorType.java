/*
 * The four arithmetic operations the equation editor can insert.
 */
package and.rivary.dialogcalc.core;

public enum ArithmeticOperatorType {
	Plus, Minus, Divide, Multiply
}
