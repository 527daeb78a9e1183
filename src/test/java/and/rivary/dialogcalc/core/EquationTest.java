/*
 * Unit tests for Equation, built key by key through its add methods. They check the text it shows
 * and the keys it drops when they would break the order of numbers, operators and brackets. They
 * also check the value evaluate returns, or the IllegalArgumentException it throws.
 */
package and.rivary.dialogcalc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EquationTest {

    @Test
    public void evaluatesWithBracketsAndPrecedence() {
        Equation equation = new Equation();
        equation.addTwo();
        equation.addPlus();
        equation.addThree();
        equation.addMultiply();
        equation.addOpeningBracket();
        equation.addFour();
        equation.addMinus();
        equation.addOne();
        equation.addClosingBracket();
        assertEquals("2+3*(4-1)", equation.toString());
        // The bracket is worked first, then multiplication before addition: 2+3*(4-1) = 2+3*3 =
        // 11.
        assertEquals(11.0, equation.evaluate(), 0);
    }

    @Test
    public void keysThatBreakTheOrderAreDropped() {
        Equation equation = new Equation();
        equation.addMultiply();
        equation.addClosingBracket();
        equation.addOne();
        equation.addPlus();
        equation.addDivide();
        equation.addTwo();
        equation.addDecimalPoint();
        equation.addFive();
        equation.removeLast();
        assertEquals("1/2.", equation.toString());
        assertEquals(0.5, equation.evaluate(), 0);
    }

    @Test
    public void unbalancedBracketIsRejectedAndKeepsTheItems() {
        Equation equation = new Equation();
        equation.addOpeningBracket();
        equation.addFive();
        try {
            equation.evaluate();
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("(5", equation.toString());
        }
    }

    @Test
    public void divisionByZeroIsRejected() {
        Equation equation = new Equation();
        equation.addEight();
        equation.addDivide();
        equation.addZero();
        try {
            equation.evaluate();
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("division by zero", expected.getMessage());
        }
    }

    @Test
    public void leadingMinusAndRestart() {
        Equation equation = new Equation();
        equation.addMinus();
        equation.addThree();
        equation.addMultiply();
        equation.addTwo();
        // A minus on the empty equation is kept as a sign, so -3*2 = -6. reset(12.5) then makes
        // 12.5 the start of a new equation, so 12.5+1 = 13.5.
        assertEquals(-6.0, equation.evaluate(), 0);
        equation.reset(12.5);
        equation.addPlus();
        equation.addOne();
        assertEquals(13.5, equation.evaluate(), 0);
    }

    @Test
    public void emptiedBracketsCountAsZeroAndIntermediateResultsKeepAllDigits() {
        Equation equation = new Equation();
        equation.addOpeningBracket();
        equation.addMinus();
        equation.addClosingBracket();
        equation.addPlus();
        equation.addFive();
        // A bracket holding only a minus is kept as typed and counts as 0, so (-)+5 = 5.
        assertEquals("(-)+5", equation.toString());
        assertEquals(5.0, equation.evaluate(), 0);
        equation.addOne();
        equation.addDivide();
        equation.addThree();
        equation.addMultiply();
        equation.addThree();
        equation.addZero();
        equation.addZero();
        // The expected 100 is 1/3*300, so the 1 typed after evaluate begins a new equation instead
        // of extending the 5. 1/3 is carried at full double precision, which keeps 300 times it
        // within 1e-9 of 100.
        assertEquals(100.0, equation.evaluate(), 1e-9);
    }
}
