/*
 * Operator lexeme for a parenthesis, with text "(" for Opening and ")" for Closing.
 */
package and.rivary.dialogcalc.core;

public class Bracket extends Operator {
	BracketType type;

	public Bracket(BracketType type) {
		super(LexemeType.Bracket, type == BracketType.Opening ? "(" : ")");
		this.type = type;
	}

	public BracketType getType() {
		return type;
	}
}
