/*
 * Base of the calculator's lexemes: each keeps a type fixed at construction and text content that
 * subclasses shorten through removeSymbol, and toString returns that content unchanged.
 */
package and.rivary.dialogcalc.core;

import java.io.Serializable;

public abstract class Lexeme implements Serializable {
    private final LexemeType lexemeType;
    protected String content;

    public Lexeme(LexemeType lexemeType, String content) {
        this.lexemeType = lexemeType;
        this.content = content;
    }

    public LexemeType getLexemeType() {
        return lexemeType;
    }

    public abstract void removeSymbol();

    public boolean isEmpty() {
        return content.length() == 0;
    }

    @Override
    public String toString() {
        return content;
    }
}
