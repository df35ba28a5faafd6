/*
 * Edits an existing category passed in the intent extra "category". onCreate shows its name, its
 * type in a locked radio group and its color in a palette; the options menu then saves or removes
 * it. Saving writes a new Category with the same id, and removing first asks for confirmation.
 * Each path returns RESULT_OK with a category in the result intent and finishes.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;

import custom.dialog.ConfirmSupportDialogFragment;
import custom.views.ColorSelectionListView;
import app.db.DatabaseHelper;
import model.Category;
import app.util.AppUtils;

import java.util.Arrays;

public class UpdateCategoryActivity extends BaseActivity {

    // ui
    private EditText nameEditText;
    private RadioGroup typeRadioGroup;
    private ColorSelectionListView colorSelectionView;


    // data
    private DatabaseHelper dbHelper;
    /**
     * Taken from the intent extra in onCreate. Its id drives both the update and the delete, and
     * its color is the fallback when no palette entry is selected.
     */
    private Category category;

    // private data
    private String[] colorNames = AppUtils.buildHueColors();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_category);

        // ui
        nameEditText = (EditText) findViewById(R.id.category_name_et);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type_rg);
        colorSelectionView = (ColorSelectionListView) findViewById(R.id.color_slv);

        // data
        category = ((Category) getIntent().getExtras().getSerializable("category"));

        // database
        dbHelper = new DatabaseHelper(this);

        // ui values
        nameEditText.setText(category.getName());

        // Any type other than "expense" is shown as income.
        typeRadioGroup.check(category.getType().equals("expense") ? R.id.expense_rb : R.id.income_rb);

        // The stored color is "#" plus a colorNames entry. The stripped name selects the matching
        // position, or -1 for a color off the palette, which save then keeps.
        String cColor = category.getColor().substring(1, category.getColor().length());
        colorSelectionView.setData(Arrays.asList(colorNames));
        // No instance state is saved here, so after recreation the selection comes from the stored
        // color again.
        colorSelectionView.setSelectedPos(Arrays.asList(colorNames).indexOf(cColor));
        colorSelectionView.refresh();

        // Both radio buttons, taken as the group's first two children, are disabled, so the type
        // cannot change on update. The save still reads the checked button, which keeps the stored
        // type.
        typeRadioGroup.getChildAt(0).setEnabled(false);
        typeRadioGroup.getChildAt(1).setEnabled(false);

        // action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_category);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled case returns true; only the default case asks the superclass.
        boolean returnValue = true;

        int id = item.getItemId();
        Intent intent = new Intent();
        intent.putExtras(getIntent().getExtras());
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.action_remove: {

                // create confirm dialog
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_are_you_sure));
                bundle.putString("content", getResources().getString(R.string.description_delete_all_category_relations));
                ConfirmSupportDialogFragment confirmDialog = new ConfirmSupportDialogFragment();
                confirmDialog.setListener(new ConfirmSupportDialogFragment.ConfirmSupportListener() {
                    @Override
                    public void onYes(ConfirmSupportDialogFragment dialog) {
                        // delete category from database
                        dbHelper.deleteCategory(category.getId());

                        // put intent extra
                        Intent intent = new Intent();
                        // The pre-edit category is returned so the caller can identify the deleted
                        // one.
                        intent.putExtra("category", category);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        dialog.getDialog().dismiss();
                    }

                    @Override
                    public void onCancel(ConfirmSupportDialogFragment dialog) {
                        dialog.getDialog().dismiss();
                    }
                });
                confirmDialog.setArguments(bundle);
                confirmDialog.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                break;
            }
            case R.id.action_save: {
                // name field cannot be empty
                if (nameEditText.getText().toString().trim().equals("")) {
                    showSnackbar(R.string.description_category_name_empty, R.string.label_ok);
                    break;
                }

                // create category
                Category newCategory = new Category();
                newCategory.setId(category.getId());
                newCategory.setName(nameEditText.getText().toString());
                // Restores the "#" prefix stripped in onCreate; with no color selected the stored
                // one stays.
                newCategory.setColor(colorSelectionView.getSelectedPos() == -1 ? category.getColor() : "#" + colorNames[colorSelectionView.getSelectedPos()]);
                // Mirrors the mapping in onCreate: anything not expense is stored as "income".
                if (typeRadioGroup.getCheckedRadioButtonId() == R.id.expense_rb) {
                    newCategory.setType("expense");
                } else {
                    newCategory.setType("income");
                }

                // update to database
                dbHelper.updateCategory(newCategory);

                // put intent extra
                intent.putExtra("category", newCategory);
                // The result intent still holds the original extras, with "category" replaced by
                // the edited category.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }
}
