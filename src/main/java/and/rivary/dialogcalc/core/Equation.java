/*
 * Holds a calculator expression as a list of lexemes (numbers, arithmetic operators and brackets).
 * Entry rules are enforced as each key is added, so only allowed sequences reach the list. Counts
 * of opened and closed brackets decide when a closing bracket may be added and when evaluation may
 * run. evaluate hands the list to EquationCalculator and empties it, and toString joins the lexeme
 * texts for display.
 */
package and.rivary.dialogcalc.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Equation implements Serializable {
	/**
	 * Raised only by the add methods and cleared only by reset; evaluate requires the two counts
	 * to be equal.
	 */
	private int openedBrackets = 0;
	private int closedBrackets = 0;

	private List<Lexeme> items = new ArrayList<Lexeme>();	
	
	public Equation() {		
	}		
	
	public void reset(){
		items = new ArrayList<Lexeme>();	
		openedBrackets = 0;
		closedBrackets = 0;
	}
	
	public void reset(double value){
		items = new ArrayList<Lexeme>();
		items.add(new NumberLexeme(value));
		openedBrackets = 0;
		closedBrackets = 0;
	}
	
	/**
	 * Deletes one symbol from the last lexeme and drops the lexeme once it has none left; on an
	 * empty equation it does nothing.
	 */
	public void removeLast(){
		if (size() != 0) {            
			Lexeme currentItem = getLast();
        	currentItem.removeSymbol();
        	if (currentItem.isEmpty()) {
        		removeLastLexeme();
        	}
        	else{
        		replaceLastLexeme(currentItem);
        	}
        }		
	}

	public void addOpeningBracket() {
		// No opening bracket right after a number or a closing bracket
		if (size() == 0 || getLast().getLexemeType() != LexemeType.Digital){
			// A closing bracket also blocks an opening one, e.g. "(2)" followed by "(" is ignored,
			// while "2+" followed by "(" gives "2+(".
			if(size() != 0 && (getLast().getLexemeType() == LexemeType.Bracket && ((Bracket)getLast()).getType() == BracketType.Closing))
				return;
			items.add(new Bracket(BracketType.Opening));
			openedBrackets++;
		}
	}

	public void addClosingBracket() {
		// Needs an unmatched opening bracket with no opening bracket directly before it, so "("
		// then ")" is ignored but "(2" becomes "(2)".
		if (size() != 0 && openedBrackets > closedBrackets && 
			(getLast().getLexemeType() != LexemeType.Bracket || 
				((Bracket) getLast()).getType() != BracketType.Opening)) {
			items.add(new Bracket(BracketType.Closing));
			closedBrackets++;
		}
	}

	public void addDecimalPoint() {	
		// Only extends a number that is already typed; in any other position the key does nothing.
		if (size() != 0 && getLast().getLexemeType() == LexemeType.Digital)			
		{
			NumberLexeme numberLexeme = (NumberLexeme)getLast();
			numberLexeme.addDecimalPoint();
			replaceLastLexeme(numberLexeme);
		}		
	}

	public void addZero() {
		addDigit(0);
	}
	
	public void addOne() {
		addDigit(1);
	}

	public void addTwo() {
		addDigit(2);
	}

	public void addThree() {
		addDigit(3);
	}

	public void addFour() {
		addDigit(4);
	}

	public void addFive() {
		addDigit(5);
	}

	public void addSix() {
		addDigit(6);
	}

	public void addSeven() {
		addDigit(7);
	}

	public void addEight() {
		addDigit(8);
	}

	public void addNine() {
		addDigit(9);
	}

	private void addDigit(int digit) {		
		// Digits cannot follow a closing bracket, e.g. "(2)" followed by 3 is ignored.
		if(size() != 0 && (getLast().getLexemeType() == LexemeType.Bracket && ((Bracket)getLast()).getType() == BracketType.Closing))
			return;		
		
		// A digit after a number extends that number (1 then 2 gives 12); otherwise it starts a
		// new number lexeme.
		if (size() != 0 && getLast().getLexemeType() == LexemeType.Digital) 
        {
			if (getLast().getLexemeType() == LexemeType.Digital){
				NumberLexeme numberLexeme = (NumberLexeme)getLast();
				numberLexeme.addDigit(digit);
				replaceLastLexeme(numberLexeme);
			}
        }
        else
        {
        	addLexeme(new NumberLexeme(digit));            
        }
	}	

	public void addMinus() {
		addArithmeticOperator(ArithmeticOperatorType.Minus);				
	}

	public void addPlus() {
		addArithmeticOperator(ArithmeticOperatorType.Plus);				
	}

	public void addDivide() {
		addArithmeticOperator(ArithmeticOperatorType.Divide);				
	}
	
	public void addMultiply() {
		addArithmeticOperator(ArithmeticOperatorType.Multiply);
	}

	private void addArithmeticOperator(ArithmeticOperatorType type) {		
		// Only plus or minus may start an equation
		if(size() == 0 && type != ArithmeticOperatorType.Minus && type != ArithmeticOperatorType.Plus)
			return;
		
		// A new operator replaces a trailing one, so "2+" followed by "*" gives "2*"; a lone
		// leading "/" or "*" is kept instead.
		if(size() != 0 && getLast().getLexemeType() == LexemeType.ArithmeticOperator)
		{
			if(size() == 1 && getLast().getLexemeType() == LexemeType.ArithmeticOperator){
				ArithmeticOperator operator = (ArithmeticOperator)getLast();
				if (operator.getType() == ArithmeticOperatorType.Divide || operator.getType() == ArithmeticOperatorType.Multiply )
					return;
			}
			
			if(getLast().getLexemeType() == LexemeType.ArithmeticOperator)
				replaceLastLexeme(new ArithmeticOperator(type));				
		}
		else
			addLexeme(new ArithmeticOperator(type));				
	}
	
	private int size(){
		return items.size();
	}
	private Lexeme getLast(){
		return items.get(items.size() - 1);
	}
	private void removeLastLexeme(){
		items.remove(items.size() - 1);
	}
	private void replaceLastLexeme(Lexeme lexeme){
		items.set(items.size() - 1, lexeme);
	}
	private void addLexeme(Lexeme lexeme){
		items.add(lexeme);
	}

	/**
	 * Try calculate string, if format is wrong throw exception
	 */
	public double evaluate(){		
		// Unbalanced brackets, e.g. "(2+3", fail here before the list is touched.
		if(openedBrackets != closedBrackets)
			throw new IllegalArgumentException("wrong format");
		
		EquationCalculator calculator = new EquationCalculator();
		double result = calculator.calculate(items);	
		// Only the list is emptied; CalculatorDialog follows this with reset(value), which also
		// zeroes the bracket counts.
		items = new ArrayList<Lexeme>();
		return result;
	}

	@Override
	public String toString() {
		String result = "";		
		for (Lexeme lexeme : items) {
			result += lexeme.toString();
		}
		return result;
	}

	
}
