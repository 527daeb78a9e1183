/*
 * Account page that also lets the user pick an expense category and shows it on a button, with one
 * button to install a companion app and one to hide the page. The chosen account and category go
 * into the shared State under their own keys, separate from other pages. Before the category
 * dialog opens the page registers as listener through ChangeCategoryListenerState, and it
 * unregisters once a category arrives. That listener state is saved and restored with the
 * fragment, so a pending pick can reach a recreated page. On each update the saved category is
 * reloaded from the current period's expense categories.
 */
package com.briratra.pro.view.pager.pages;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.galdatia.pro.R;
import com.briratra.pro.GaldatiaException;
import com.briratra.pro.model.cheaper.CheaperState;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.sheet.recording.accounting.AccountingPeriod;
import com.briratra.pro.model.utils.KeyboardHide;
import com.briratra.pro.model.utils.UrlVisitor;
import com.briratra.pro.view.categories.ICategorySelectListener;
import com.briratra.pro.view.categories.expense.ExpenseCatSelectDialog;
import com.briratra.pro.view.pager.pages.accounting.AccountPage;
import com.briratra.pro.view.pager.pages.accounting.listenerstate.ChangeCategoryListenerState;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.List;

public class CheaperPage extends AccountPage implements ICategorySelectListener {
	private final static String ChangeCategoryListenerStateKey = "change_category_listener_state";

	private Button changeCategoryButton;

	/**
	 * Last category applied to the button; null until one is loaded or picked.
	 */
	protected CategoryBase selectedCategory;

	private ChangeCategoryListenerState changeCategoryListenerState;

	private CheaperState cheaperState;

	private Button installCheaper;

	@Override
	protected void initOnViewCreated(View view) {
		super.initOnViewCreated(view);

		// Both helpers are created before any button is wired, because the click handlers and
		// initInstallCheaperButton read them.
		cheaperState = new CheaperState(getActivity());
		changeCategoryListenerState = new ChangeCategoryListenerState();

		installCheaper = (Button) view.findViewById(R.id.buttonInstallCheaper);
		initInstallCheaperButton();

		Button deletePage = (Button) view.findViewById(R.id.buttonDeletePage);
		deletePage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePage();
			}
		});

		initChangeCategoryButton(view);
	}

	private void hidePage() {
		// Clears the show flag in CheaperState, then asks the activity to rebuild its tabs.
		cheaperState.setShowCheaper(false);
		getUpdatingActivity().reinitTabPager();
	}

	@Override
	protected void update() {
		super.update();

		// Runs on every resume, so the button reflects the category currently in State and the
		// install button hides once the app is installed.
		restoreSelectedCat();
		initInstallCheaperButton();
	}

	private void initInstallCheaperButton() {
		// Installed: hide the button. Otherwise attach the click handler; a repeated update just
		// replaces the earlier listener.
		if(cheaperState.isCheaperInstalled()) {
			installCheaper.setVisibility(View.GONE);
		} else {
			installCheaper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					installCheaper();
				}
			});
		}
	}

	private void installCheaper() {
		UrlVisitor urlVisitor = new UrlVisitor();
		// Passes a fixed package id to UrlVisitor, which takes the user to the store listing.
		urlVisitor.goToPlayMarket(getActivity(), "com.cheaperapp");
	}

	@Override
	public void notifyMe() {
		// Listener callback; only reloads the category from State.
		restoreSelectedCat();
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// On first creation there is nothing to restore and the fresh state from initOnViewCreated
		// stays. After recreation the saved listener state replaces it, with a new one if none was
		// saved, and registerListener attaches this new fragment instance.
		if (savedInstanceState != null) {
			changeCategoryListenerState = (ChangeCategoryListenerState) savedInstanceState
					.getSerializable(ChangeCategoryListenerStateKey);
			if (changeCategoryListenerState == null) {
				changeCategoryListenerState = new ChangeCategoryListenerState();
			}
			changeCategoryListenerState.registerListener(getActivity(), this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(ChangeCategoryListenerStateKey, changeCategoryListenerState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.page_cheaper;
	}

	@Override
	protected int getSavedAccount() {
		return state.getCheaperAccount();
	}

	@Override
	protected void saveSelectedAccount(int account) {
		state.setCheaperAccount(account);
	}

	private void initChangeCategoryButton(View view) {
		changeCategoryButton = (Button) view.findViewById(R.id.buttonChangeCategory);
		changeCategoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardHide.hideKeyboard(getActivity(), CheaperPage.this);

				// A pick is flagged and the page registered before the dialog opens, so the page
				// is listening when the choice arrives.
				changeCategoryListenerState.setNeedToRegisterAsListener();
				changeCategoryListenerState.registerListener(getActivity(), CheaperPage.this);

				initiateChangingCategory();
			}
		});
	}

	protected void initiateChangingCategory() {
		ExpenseCatSelectDialog dialog = new ExpenseCatSelectDialog();
		dialog.show(getFragmentManager(), "expense_cat");
	}

	protected void restoreSelectedCat() {
		// If the data file throws, the error is only printed, and the previous selection and
		// button text stay as they were.
		try {
			selectedCategory = loadCategoryFromState(getCategories());
			setCategory(selectedCategory);
		} catch (GaldatiaException e) {
			e.printStackTrace();
		}
	}

	protected List<Category> getCategories() throws GaldatiaException {
		return (dataFile.getExpenseCats(settingsService.getAccountingPeriod()));
	}

	/**
	 * Protected hook, like getCategories and saveCategoryInState, so a subclass can use other
	 * categories or another State slot.
	 */
	protected CategoryBase loadCategoryFromState(List<Category> categories) {
		return state.getCheaperSelectedCategory(categories);
	}

	@Override
	public void setSelectedCategory(CategoryBase category) {
		// Stops listening once the pick arrives, then applies it.
		changeCategoryListenerState.unregisterListener(getActivity(), this);
		setCategory(category);
	}

	private void setCategory(CategoryBase category) {
		// Null is ignored, so a missing saved category keeps the current text and nothing is
		// written back to State.
		if (category != null) {
			selectedCategory = category;
			// With an accounting period the button shows the styled string, which includes budget
			// data when that setting is on; with AccountingPeriod.No it shows only the plain name.
			if (settingsService.getAccountingPeriod() != AccountingPeriod.No) {
				changeCategoryButton.setText(selectedCategory.getSpannableDisplayString(getActivity(),
						settingsService.needToShowExpenseCategoriesBudget()));
			} else {
				changeCategoryButton.setText(selectedCategory.getDisplayName());
			}
			saveCategoryInState(selectedCategory);
		}
	}

	protected void saveCategoryInState(CategoryBase selectedCategory) {
		state.setCheaperSelectedCategory(selectedCategory);
	}

	@Override
	public int getPageId() {
		return GaldatiaPagesAdapter.CheaperTab;
	}
}
