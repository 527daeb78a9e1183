/*
 * Builds and shows the three category dialogs, delete, rename and add, and hands the user's input
 * to a callback interface that the caller supplies. Each dialog is created and shown at once and
 * nothing is returned; the callback runs only when OK is pressed, and Cancel just dismisses.
 * Rename and add share one layout with a category field and a subcategory field. Both fill it from
 * the selected category, which is either a top-level Category or a Subcategory that knows its
 * parent's name.
 */
package com.briratra.pro.view.pager.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.gateway.ICategoryGateway.DeleteCategoryType;
import com.briratra.pro.model.data.xlsx.categories.Category;
import com.briratra.pro.model.data.xlsx.categories.CategoryBase;
import com.briratra.pro.model.data.xlsx.categories.Subcategory;

public class ManageCategoryDialogBuilder {
	public void showDeleteCategoryDialog(Context context, final ICategoryDeleteProcessor deleteProcessor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_delete_cat_caption);

		final ListView input = new ListView(context);
		// The order of the choices in the string array resource must match getChoose: 0 deletes
		// the category only, 1 deletes it with its data, and anything else deletes the data only.
		String[] choise = context.getResources().getStringArray(R.array.delete_category_chose);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, choise);
		input.setAdapter(adapter);
		input.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		builder.setView(input);
		// The first option is checked in advance, so OK always has a selection.
		input.setItemChecked(0, true);

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Read when OK is pressed; position 2 maps to DeleteCategoryData, and so does any
				// other value, including ListView.INVALID_POSITION.
				DeleteCategoryType choose = getChoose(input.getCheckedItemPosition());
				deleteProcessor.DeleteCategory(choose);
			}
		});

		builder.setNegativeButton(R.string.dialog_cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private DeleteCategoryType getChoose(int position) {
		return (position == 0) ? DeleteCategoryType.DeleteCategoryOnly : (position == 1) ? DeleteCategoryType.DeleteCategoryWithData
				: DeleteCategoryType.DeleteCategoryData;
	}

	public void showRenameCategoryDialog(Context context, CategoryBase selectedCategory, final ICategoryRenameProcessor renameProcessor) {
		// With no selection, no dialog is shown and the callback never runs.
		if (selectedCategory != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.dialog_rename_cat_caption);
			builder.setMessage(R.string.dialog_rename_cat_message);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.category_add_dialog, null);
			// For a Category, its name fills the category field and the subcategory field is
			// empty; any other selection is cast to Subcategory, so its parent goes in the
			// category field and its own name in the subcategory field. Example: subcategory Fuel
			// under Car gives Car and Fuel.
			final String category = (selectedCategory instanceof Category) ? selectedCategory.getName() : ((Subcategory) selectedCategory)
					.getParentCategory();
			final String subcategory = (selectedCategory instanceof Category) ? "" : selectedCategory.getName();

			final EditText categoryName = (EditText) dialogView.findViewById(R.id.editTextCategoryName);
			categoryName.setText(category);

			final EditText subcategoryName = (EditText) dialogView.findViewById(R.id.editTextSubcategoryName);
			subcategoryName.setText(subcategory);

			builder.setView(dialogView);

			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The processor receives both fields as typed, even when unchanged or empty;
					// any checking is left to it.
					String category = categoryName.getText().toString();
					String subcategory = subcategoryName.getText().toString();
					renameProcessor.renameCategory(category, subcategory);
				}
			});

			builder.setNegativeButton(R.string.dialog_cancel, null);

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void showAddCategoryDialog(Context context, final ICategoryAddProcessor addProcessor, CategoryBase selectedCategory) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_new_cat_caption);
		builder.setMessage(R.string.dialog_new_cat_message);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.category_add_dialog, null);
		final EditText categoryName = (EditText) dialogView.findViewById(R.id.editTextCategoryName);
		// Setting only TYPE_CLASS_TEXT replaces any other input flags the layout may declare.
		categoryName.setInputType(InputType.TYPE_CLASS_TEXT);
		
		String categoryNameForCreation = getCategoryNameForCreation(selectedCategory);
		// Fills the category field with the selected category, or with a subcategory's parent, so
		// a new subcategory can go under it; null or empty leaves the layout's text.
		if (categoryNameForCreation != null && !(categoryNameForCreation.equals("")))
			categoryName.setText(categoryNameForCreation);
		final EditText subcategoryName = (EditText) dialogView.findViewById(R.id.editTextSubcategoryName);
		subcategoryName.setInputType(InputType.TYPE_CLASS_TEXT);

		categoryName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	// Returning false for IME_ACTION_NEXT leaves that action to the default handling;
		    	// any other action, such as Done or Enter, moves focus to the subcategory field
		    	// and is consumed.
		    	if (actionId == EditorInfo.IME_ACTION_NEXT) {
		    		return false;
		        }
		    	subcategoryName.requestFocus();
		        return true;
		    }
		});
		
		builder.setView(dialogView);

		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String category = categoryName.getText().toString();
				String subcategory = subcategoryName.getText().toString();
				addProcessor.addCategory(category, subcategory);
			}
		});

		builder.setNegativeButton(R.string.dialog_cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private String getCategoryNameForCreation(CategoryBase selectedCategory) {
		// A null selection gives null, which the caller treats as nothing to fill in.
		return (selectedCategory == null) ? null : (selectedCategory instanceof Category) ? selectedCategory.getName()
				: ((Subcategory) selectedCategory).getParentCategory();
	}

	public interface ICategoryAddProcessor {
		public void addCategory(String category, String subcategory);
	}

	public interface ICategoryRenameProcessor {
		public void renameCategory(String category, String subcategory);
	}

	public interface ICategoryDeleteProcessor {
		public void DeleteCategory(DeleteCategoryType deleteType);
	}
}
