/*
 * Base for operator lexemes; removing a symbol clears the whole text.
 */
package and.rivary.dialogcalc.core;

public abstract class Operator extends Lexeme {
    public Operator(LexemeType lexemeType, String content) {
        super(lexemeType, content);
    }

    @Override
    public void removeSymbol() {
        content = "";
    }
}
