/*
 * Form screen that creates a category from a name, an expense or income type and a palette color.
 * The chosen color index is saved across recreation and restored in onCreate. onSave rejects blank
 * names, inserts the category through the inherited database helper, and returns it in the result
 * intent before finishing.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.util.AppUtils;
import model.Category;
import custom.views.ColorSelectionListView;

import java.util.Arrays;

public class InsertCategoryActivity extends BaseSaveCancelActivity {

    private EditText nameField;
    private RadioGroup typeGroup;
    private ColorSelectionListView colorList;

    /**
     * Hex colors without '#', indexed by colorList's selected position.
     */
    private String[] colorNames = AppUtils.buildHueColors();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Read back in onCreate, so a recreated screen keeps its chosen color.
            outState.putInt("selected_color_index", colorList.getSelectedPos());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_category);

        nameField = (EditText) findViewById(R.id.category_name_et);
        typeGroup = (RadioGroup) findViewById(R.id.type_rg);
        colorList = (ColorSelectionListView) findViewById(R.id.color_slv);

        colorList.setData(Arrays.asList(colorNames));
        // Index 0 on a fresh start, otherwise the saved index.
        colorList.setSelectedPos(savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_color_index"));
        colorList.refresh();

        AppUtils.trackScreen(InsertCategoryActivity.this, "INSERT CATEGORY SCREEN");
    }

    @Override
    protected void onSave() {
        // A name made only of whitespace counts as empty. The stored name keeps its original
        // spacing.
        if (nameField.getText().toString().trim().equals("")) {
            showSnackbar(R.string.description_category_name_empty, R.string.label_ok);
        } else {
            Category category = new Category();
            category.setName(nameField.getText().toString());
            category.setColor("#" + colorNames[colorList.getSelectedPos()]);
            // Any state other than expense checked, including no button checked, saves the
            // category as income.
            if (typeGroup.getCheckedRadioButtonId() == R.id.expense_rb)
                category.setType("expense");
            else
                category.setType("income");
            database.insertCategory(category);

            Intent intent = new Intent();
            intent.putExtra("category", category);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
