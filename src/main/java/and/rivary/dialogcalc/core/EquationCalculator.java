/*
 * Evaluates a list of lexemes as an arithmetic expression and returns a double. calculate copies
 * the list and reduces bracket groups to single numbers, last opening bracket first, so nested
 * groups fold before the groups that hold them. It then evaluates the flat rest: trim stray
 * operators, fold multiplication and division, trim again, fold addition and subtraction. Every
 * step edits the list in place.
 */
package and.rivary.dialogcalc.core;

import java.util.ArrayList;
import java.util.List;

public class EquationCalculator {
    public double calculate(List<Lexeme> equation) {
        // The copy keeps the caller's list unchanged while later steps remove and replace
        // elements; the lexeme objects themselves are shared.
        List<Lexeme> copy = new ArrayList<Lexeme>(equation);
        
        copy = calculateInBrackets(copy);
        return calculateWithoutBrackets(copy);
    }

    /**
     * The last opening bracket is chosen because no bracket opens after it, so the first closing
     * bracket found after it is its own.
     */
    private List<Lexeme> calculateInBrackets(List<Lexeme> equation) {
        // Example: 2*(3+(4-1)) first reduces (4-1) to 3, giving 2*(3+3), then (3+3) to 6, and the
        // flat 2*6 gives 12.
        int openingBracketPosition = getLastOpeningBracketPosition(equation);
        
        while(openingBracketPosition != -1) {
            int correspondingBracketPosition = getNextClosingBracket(equation, openingBracketPosition);
            
            if (correspondingBracketPosition == -1) {
                throw new IllegalArgumentException("not enough closing brackets");
            }
            
            // subList is a view, so the evaluation's removals shrink the bracket's content inside
            // equation itself; after it, the code expects at most one number between the two
            // brackets.
            double result = calculateWithoutBrackets(equation.subList(openingBracketPosition + 1, correspondingBracketPosition));
            // Brackets left empty, as "(-)" is once its lone operator is dropped, get a 0 so that
            // they also hold a single number.
            if (equation.get(openingBracketPosition + 1).getLexemeType() == LexemeType.Bracket) {
                equation.add(openingBracketPosition + 1, new NumberLexeme(0));
            }
            // The opening bracket's slot takes the result. The closing bracket at +2 is removed
            // before the number at +1, so the first removal doesn't shift the second index.
            equation.set(openingBracketPosition, new NumberLexeme(result));
            equation.remove(openingBracketPosition + 2);
            equation.remove(openingBracketPosition + 1);
            
            openingBracketPosition = getLastOpeningBracketPosition(equation);
        }
        
        return equation;
    }
    
    private int getLastOpeningBracketPosition(List<Lexeme> equation) {
        int position = -1;
        
        for(int i = 0; i < equation.size(); i++) {
            if (equation.get(i).getLexemeType() == LexemeType.Bracket) {
                Bracket bracket = (Bracket)equation.get(i);
                
                if (bracket.getType() == BracketType.Opening) {
                    position = i;
                }
            }
        }
        
        return position;
    }
    
    /**
     * Returns the first closing bracket at or after startSearchFrom, or -1; starting on the
     * opening bracket itself is harmless because it is not a closing one.
     */
    private int getNextClosingBracket(List<Lexeme> equation, int startSearchFrom) {
        for(int i = startSearchFrom; i < equation.size(); i++) {
            if (equation.get(i).getLexemeType() == LexemeType.Bracket) {
                Bracket bracket = (Bracket)equation.get(i);
                
                if (bracket.getType() == BracketType.Closing) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    private double calculateWithoutBrackets(List<Lexeme> subEquation) {
        if (subEquation.size() == 0) {
            return 0.0;
        }
        
        // Order gives precedence: for -2+3*4- the trailing minus is dropped and -2 formed, 3*4
        // folds to 12, then -2+12 gives 10.
        NumberLexeme lexeme = doPlusAndMinus(clear(doMultiplicationAndDivision(clear(subEquation))));
        
        return lexeme.getNumber();
    }
    
    /**
     * Drops at most one trailing and one leading operator. A leading minus is folded into the next
     * element, which is cast to NumberLexeme, so [-, 5, +, 1] becomes [-5, +, 1].
     */
    private List<Lexeme> clear(List<Lexeme> subEquation) {
        if (subEquation.size() == 0) {
            return subEquation;
        }
        
        if (subEquation.get(subEquation.size() - 1).getLexemeType() == LexemeType.ArithmeticOperator) {
            subEquation.remove(subEquation.size() - 1);
        }
        
        if (subEquation.size() == 0) {
            return subEquation;
        }
        
        if (subEquation.get(0).getLexemeType() == LexemeType.ArithmeticOperator) {
            ArithmeticOperator operator = (ArithmeticOperator)subEquation.get(0); 
            
            if (operator.getType() == ArithmeticOperatorType.Minus && subEquation.size() >= 2) {
                NumberLexeme number = (NumberLexeme)subEquation.get(1);
                
                subEquation.remove(0);
                subEquation.set(0, new NumberLexeme(-number.getNumber()));
            }
            else {
                subEquation.remove(0);
            }
        }
        
        return subEquation;
    }
    
    /**
     * Folds the leftmost * or / into its neighbours until none is found or two or fewer elements
     * remain, so 8/2/2 gives 2, not 8.
     */
    private List<Lexeme> doMultiplicationAndDivision(List<Lexeme> subEquation) {
        int mulOrDivPosition = getMulOrDivPosition(subEquation);
        
        while(mulOrDivPosition != -1 && subEquation.size() > 2) {
            if (mulOrDivPosition == 0) {
                subEquation.remove(0);
                continue;
            }
            
            processOperationAndReplaceResult(mulOrDivPosition, subEquation);
            
            mulOrDivPosition = getMulOrDivPosition(subEquation);
        }
        
        return subEquation;
    }
    
    /**
     * One element is returned as is, none gives 0, two are read as operator and number, and longer
     * lists fold the leftmost + or - each time, so 5-3-1 gives 1.
     */
    private NumberLexeme doPlusAndMinus(List<Lexeme> subEquation) {
        NumberLexeme lexeme;
        
        if (subEquation.size() == 1) {
            lexeme = (NumberLexeme)subEquation.get(0);
        }
        else if (subEquation.size() == 0) {
            lexeme = new NumberLexeme(0);
        }
        else if (subEquation.size() == 2) {
            lexeme = processUnaryOperation((ArithmeticOperator)subEquation.get(0), (NumberLexeme)subEquation.get(1));
        }
        else {
            int plusOrMinusPos = getPlusOrMinusPosition(subEquation);
            
            while(plusOrMinusPos != -1 && subEquation.size() > 2) {
                if (plusOrMinusPos == 0) {
                    subEquation.remove(0);
                    continue;
                }
                
                processOperationAndReplaceResult(plusOrMinusPos, subEquation);
                
                plusOrMinusPos = getPlusOrMinusPosition(subEquation);
            }
            
            // If two or more elements are still left, clear trims an operator before index 0 is
            // read.
            if (subEquation.size() >= 2) {
                clear(subEquation);
            }
            
            lexeme = (NumberLexeme)subEquation.get(0);
        }
        
        return lexeme;
    }
    
    /**
     * Replaces left operand, operator and right operand with one result at operatorPos - 1;
     * removing the right side first keeps the other indices valid. Example: [2, +, 3, *, 4] at
     * position 3 becomes [2, +, 12].
     */
    private void processOperationAndReplaceResult(int operatorPos, List<Lexeme> subEquation) {
        Lexeme left = subEquation.get(operatorPos - 1);
        Lexeme operator = subEquation.get(operatorPos);
        Lexeme right = subEquation.get(operatorPos + 1);
        
        NumberLexeme lexeme = processBinaryOperation((NumberLexeme)left, (ArithmeticOperator)operator, (NumberLexeme)right);
        
        subEquation.remove(operatorPos + 1);
        subEquation.set(operatorPos, lexeme);
        subEquation.remove(operatorPos - 1);
    }
    
    private NumberLexeme processBinaryOperation(NumberLexeme left, ArithmeticOperator operation, NumberLexeme right) {
        double leftNumber = left.getNumber();
        double rightNumber = right.getNumber();
        
        double result = 0;
        
        switch (operation.getType()) {
        case Plus:
            result = leftNumber + rightNumber;
            break;
            
        case Minus:
            result = leftNumber - rightNumber;
            break;
            
        case Divide:
            // An exact zero divisor throws instead of giving the infinity or NaN that double
            // division would produce.
            if (rightNumber == 0) {
                throw new IllegalArgumentException("division by zero");
            }
            result = leftNumber / rightNumber;
            break;
            
        case Multiply:
            result = leftNumber * rightNumber;
            break;
        }
            
        return new NumberLexeme(result);
    }
    
    private NumberLexeme processUnaryOperation(ArithmeticOperator operation, NumberLexeme number) {
        return operation.getType() == ArithmeticOperatorType.Minus ? new NumberLexeme(-number.getNumber()) : number;
    }
    
    private int getMulOrDivPosition(List<Lexeme> subEquation) {
        return getOperationsPosition(subEquation, ArithmeticOperatorType.Multiply, ArithmeticOperatorType.Divide);
    }
    
    private int getPlusOrMinusPosition(List<Lexeme> subEquation) {
        return getOperationsPosition(subEquation, ArithmeticOperatorType.Plus, ArithmeticOperatorType.Minus);
    }
    
    /**
     * Taking the leftmost match is what makes each precedence level evaluate left to right.
     */
    private int getOperationsPosition(List<Lexeme> subEquation, ArithmeticOperatorType operatorType1, ArithmeticOperatorType operatorType2) {
        for(int i = 0; i < subEquation.size(); i++) {
            if (subEquation.get(i).getLexemeType() == LexemeType.ArithmeticOperator) {
                ArithmeticOperatorType type = ((ArithmeticOperator)subEquation.get(i)).getType();
                if (type == operatorType1 || type == operatorType2) {
                    return i;
                }
            }
        }
        
        return -1;
    }
}
