/*
 * Shows a calculator keypad in a dialog fragment, turning each key press into an edit of one
 * Equation and echoing Equation.toString() in the display field. The equation is created lazily
 * when the view is built and is kept across recreation by serializing it into the saved-state
 * Bundle. It can also be preset with a starting number, and the restore step is told to skip once
 * so that number is not overwritten. Equals evaluates in place, while enter total evaluates, hands
 * the result to the host activity and dismisses the dialog.
 */
package and.rivary.dialogcalc;

import and.rivary.dialogcalc.core.Equation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.utils.NumberCorrector;

public class CalculatorDialog extends DialogFragment {

	private ICalculatorResultListener resultListener;
	/**
	 * Shared by every key listener; created by initLayout or noNeedToRestoreDataEveryTime, and
	 * replaced when saved state is restored.
	 */
	private Equation equation;
	private String savedEquationKey = "equation";
	private double initialNumber = 0;
	/**
	 * When false, the next onViewStateRestored keeps the current equation instead of loading the
	 * saved one, then sets the flag back to true.
	 */
	private boolean needToRestoreOldData = true;

	EditText calcDialogDisplay;
	Button enterTotal;
	Button allClear;
	Button zero;
	Button one;
	Button two;
	Button three;
	Button four;
	Button five;
	Button six;
	Button seven;
	Button eight;
	Button nine;
	Button multiply;
	Button division;
	Button subtract;
	Button addition;
	Button decimal;
	Button equals;
	Button openBracket;
	Button closeBracket;

	/**
	 * CalculatorManager calls this before show once it has parsed a starting number; the fresh
	 * equation and the cleared flag keep older saved state from replacing that number.
	 */
	public void noNeedToRestoreDataEveryTime() {
		needToRestoreOldData = false;
		equation = new Equation();
	}

	public void setInitialNumber(double initialNumber) {
		this.initialNumber = initialNumber;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.getDialog().setTitle("Calculator");

		View rootLayout = inflater.inflate(R.layout.calculator_dialog, null);

		initLayout(rootLayout);

		return rootLayout;
	}

	private void initLayout(View view) {
		// Keeps an equation that already exists, such as one preset by
		// noNeedToRestoreDataEveryTime, so rebuilding the view does not lose it.
		if (equation == null) {
			equation = new Equation();
		}

		calcDialogDisplay = (EditText) view.findViewById(R.id.editText1);
		enterTotal = (Button) view.findViewById(R.id.enter_total);
		allClear = (Button) view.findViewById(R.id.all_clear);
		zero = (Button) view.findViewById(R.id.zero);
		one = (Button) view.findViewById(R.id.one);
		two = (Button) view.findViewById(R.id.two);
		three = (Button) view.findViewById(R.id.three);
		four = (Button) view.findViewById(R.id.four);
		five = (Button) view.findViewById(R.id.five);
		six = (Button) view.findViewById(R.id.six);
		seven = (Button) view.findViewById(R.id.seven);
		eight = (Button) view.findViewById(R.id.eight);
		nine = (Button) view.findViewById(R.id.nine);
		multiply = (Button) view.findViewById(R.id.multiply);
		division = (Button) view.findViewById(R.id.division);
		addition = (Button) view.findViewById(R.id.addition);
		subtract = (Button) view.findViewById(R.id.subtract);
		decimal = (Button) view.findViewById(R.id.decimal);
		equals = (Button) view.findViewById(R.id.equals);
		openBracket = (Button) view.findViewById(R.id.leftbrack);
		closeBracket = (Button) view.findViewById(R.id.rightbrack);

		registerListeners();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		displayInitialNumber();
	}

	private void displayInitialNumber() {
		// Zero counts as no starting number and leaves the equation as it is; any other value,
		// e.g. 12.5, replaces whatever was typed before.
		if (initialNumber != 0) {
			equation.reset(initialNumber);
			calcDialogDisplay.setText(equation.toString());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Equation is Serializable, so its lexeme list and bracket counts survive recreation under
		// the "equation" key.
		outState.putSerializable(savedEquationKey, equation);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Fragments run this after onViewCreated, so without the flag a saved equation would
		// replace the starting number that displayInitialNumber has just shown.
		if (needToRestoreOldData) {
			try {
				equation = (Equation) savedInstanceState
						.getSerializable(savedEquationKey);
			} catch (NullPointerException ex) {
				// Reached when savedInstanceState is null, as on a first show, because calling
				// getSerializable on null throws.
				equation = new Equation();
			}
			calcDialogDisplay.setText(equation.toString());
		}
		// Resets the one-time skip so that later recreations restore the saved equation again.
		needToRestoreOldData = true;
	}

	public void registerListeners() {
		openBracket.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addOpeningBracket();				
			}
		});
		closeBracket.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addClosingBracket();				
			}
		});
		enterTotal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evaluation errors are reported by a toast and yield 0, so this key still sends 0
				// and closes the dialog.
				double result = calculateAndSaveResult();

				// Send the result
				resultListener.setCalculatedResult(result);
				// Close the dialog
				dismiss();
			}
		});

		allClear.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.reset();				
			}
		});
		zero.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addZero();				
			}
		});

		one.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addOne();				
			}
		});
		two.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addTwo();				
			}
		});
		three.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addThree();				
			}
		});
		four.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addFour();				
			}
		});
		five.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addFive();				
			}
		});
		six.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addSix();				
			}
		});
		seven.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addSeven();				
			}
		});
		eight.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addEight();				
			}
		});
		nine.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addNine();				
			}
		});
		division.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addDivide();				
			}
		});
		multiply.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addMultiply();				
			}
		});
		subtract.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addMinus();				
			}
		});
		addition.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addPlus();				
			}
		});
		decimal.setOnClickListener(new UpdateDisplayClickListener() {
			@Override
			protected void addElement() {
				equation.addDecimalPoint();				
			}
		});
		
		equals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On success the equation now holds only the corrected result, so typing continues
				// from it. After a bracket mismatch, evaluate throws before touching the list, so
				// the display keeps the typed text.
				calculateAndSaveResult();			
				calcDialogDisplay.setText("" + equation.toString());			
			}
		});
	}
	
	/**
	 * Keys that edit the equation make their edit in addElement, and onClick then redraws the
	 * whole display. As an inner class it reads the dialog's current equation field at click time,
	 * so an equation restored from saved state is the one that gets edited.
	 */
	protected abstract class UpdateDisplayClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			addElement();				
			calcDialogDisplay.setText(equation.toString());			
		}
		
		protected abstract void addElement();
	}

	/**
	 * The listener lookup comes first, so a host that does not implement ICalculatorResultListener
	 * fails with IllegalAccessError even on the equals key. The corrected value then replaces the
	 * equation, e.g. typed 2+3 becomes a single number lexeme.
	 */
	private double calculateAndSaveResult() {
		double correct = 0;

		initCalcResultListener();

		try {
			double result = equation.evaluate();
			correct = NumberCorrector.correct(result);
			equation.reset(correct);
		} catch (IllegalArgumentException ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
			correct = 0;
		}

		return correct;
	}

	private void initCalcResultListener() {
		Activity activity = getActivity();
		if (!(activity instanceof ICalculatorResultListener)) {
			throw new IllegalAccessError(
					"Calc dialog must be called only from ICalculatorResultListener");
		}
		resultListener = (ICalculatorResultListener) getActivity();
	}
}
