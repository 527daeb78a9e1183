/*
 * Tells opening from closing brackets for Equation's insertion rules.
 */
package and.rivary.dialogcalc.core;

public enum BracketType {
	Opening, Closing
}
