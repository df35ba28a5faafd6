/*
 * Exports every transaction, grouped by month, into an Excel workbook written with the jxl
 * library, on a background task while a progress dialog blocks the screen. The fragment retains
 * itself, so its exportTask and progressDialog fields outlive activity recreation. onResume starts
 * the task once the permission check passes. The task's UI-thread callbacks show and later dismiss
 * the dialog shared through the progressDialog field. doInBackground reads month groups from
 * DatabaseHelper, writes one sheet row by row and returns a Boolean that onPostExecute turns into
 * a toast.
 */
package custom.export;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import model.Account;
import model.Category;
import model.Transaction;
import model.view.DaySummary;

import com.welrario.dailymoneymanager.R;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import app.db.DatabaseHelper;
import app.core.PermissionManager;
import app.util.AppConstants;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormatSymbols;

public class ExportFragment extends Fragment {
    /**
     * Shared by the fragment and ExportTask; it is set in onPreExecute and reset to null by both
     * finish paths, so non-null means an export dialog is in progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Set once in onResume and never cleared, so this fragment instance starts no second export.
     */
    private ExportTask exportTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // onDetach dismisses the dialog but leaves the field set, so a non-null value here means
        // the export is still running; a new dialog is shown on the newly attached activity and
        // replaces the reference to the dismissed one.
        if(progressDialog != null) {
            progressDialog = ProgressDialog.show(
                    getActivity(),
                    getResources().getString(R.string.title_exporting),
                    getResources().getString(R.string.label_please_wait)
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, which lets exportTask and
        // progressDialog survive an activity restart instead of a new export being started.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume where the permission check returns true starts the ExportTask; later
        // resumes keep the one already started.
        if(exportTask == null && PermissionManager.getInstance().checkPermission(getActivity(), 1001, true)) {
            exportTask = new ExportTask();
            exportTask.execute();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The dialog belongs to the activity being left, so it is dismissed here; the field is
        // kept so onAttach can show a new one.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds export.xls off the UI thread and reports the outcome; its pre and post callbacks run
     * on the UI thread and touch the fragment's progressDialog.
     */
    private class ExportTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Application context captured on the UI thread before the work starts; doInBackground and
         * showResult use it rather than getActivity().
         */
        private Context context;

        @Override
        protected void onPreExecute() {
            context = getActivity().getApplicationContext();
            progressDialog = ProgressDialog.show(
                    getActivity(),
                    getResources().getString(R.string.title_exporting),
                    getResources().getString(R.string.label_please_wait)
            );
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            DatabaseHelper dbhelper;
            WritableWorkbook xls;
            WritableSheet dailySheet;
            WritableCellFormat incomeFormat, expenseFormat, transferFormat, headerFormat, incomeTotalFormat, expenseTotalFormat;
            WritableFont incomeFont, expenseFont, transferFont, headerFont, incomeTotalFont, expenseTotalFont;
            File dir, exportXlsFile;
            // Single row cursor for the whole sheet; each month takes a header row, one row per
            // record, a TOTAL row and a blank row, so a month with two records moves the cursor by
            // five.
            int row = 0;

            try {
                dbhelper = new DatabaseHelper(context);
                dir = new File(AppConstants.exportDir);
                if(!dir.exists()) {
                    // Creates the export folder and any missing parent folders.
                    dir.mkdirs();
                }
                // A fixed file name, so each export overwrites the previous export.xls in that
                // folder.
                exportXlsFile = new File(AppConstants.exportDir + "/" + "export.xls");
                xls = Workbook.createWorkbook(exportXlsFile);
                dailySheet = xls.createSheet("Daily Records", 0);

                // Formats are built once and shared by all cells: dark red for expenses, dark
                // green for income, black for transfers, bold variants for month totals and an
                // 11-point bold green header.
                expenseFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_RED);
                expenseFormat = new WritableCellFormat(expenseFont);
                incomeFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_GREEN);
                incomeFormat = new WritableCellFormat(incomeFont);
                transferFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
                transferFormat = new WritableCellFormat(transferFont);
                expenseTotalFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_RED);
                expenseTotalFormat = new WritableCellFormat(expenseTotalFont);
                incomeTotalFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_GREEN);
                incomeTotalFormat = new WritableCellFormat(incomeTotalFont);
                headerFont = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.DARK_GREEN);
                headerFormat = new WritableCellFormat(headerFont);

                // Each DaySummary supplies a month, a year, that month's records and a total.
                for(DaySummary group : dbhelper.groupRecordsByMonth("", null)) {
                    //outputting month year row
                    String title = new DateFormatSymbols().getMonths()[group.getMonth() - 1] + " " + group.getYear();
                    // The title above subtracts one because getMonth() is one-based while
                    // getMonths() is zero-based: month 3 gives index 2, the third month name in
                    // the default locale.
                    dailySheet.addCell(new Label(0, row, title, headerFormat));
                    row++;

                    //outputting daily transactions
                    for(Transaction record : group.getRecords()) {
                        // Expense and income rows share one layout: day, category, account, signed
                        // amount, note.
                        if(record.getType().equals("expense") || record.getType().equals("income")) {
                            WritableCellFormat format;
                            format = record.getType().equals("expense")? expenseFormat : incomeFormat;

                            Category category;
                            Account account;

                            category = dbhelper.getCategory(record.getCategoryId());
                            account = dbhelper.getAccount(record.getAccountId());
                            // A record whose account lookup returns null is still exported, under
                            // a placeholder account named NULL.
                            if(account == null) {
                                account = new Account();
                                account.setName("NULL");
                            }

                            WritableCell dotm, cat, note, acc, amt;
                            // The day cell takes the third dash-separated part of the stored date,
                            // so a year-month-day string yields its day field.
                            dotm = new Label(0, row, "day " + record.getDate().split("-")[2]);
                            cat = new Label(1, row, category.getName());
                            acc = new Label(2, row, account.getName());
                            // Expenses are negated so the amount column is signed: an expense of
                            // 25 is written as -25 in red, an income of 25 as 25 in green.
                            amt = new Number(3, row, record.getType().equals("expense")? record.getAmount() * -1: record.getAmount(), format);
                            note = new Label(4, row, record.getNote());

                            dailySheet.addCell(dotm);
                            dailySheet.addCell(cat);
                            dailySheet.addCell(acc);
                            dailySheet.addCell(amt);
                            dailySheet.addCell(note);

                        } else if(record.getType().equals("transfer")){
                            Account fromAcc, toAcc;
                            // Either end of a transfer gets the same NULL placeholder when its
                            // account is not found.
                            fromAcc = dbhelper.getAccount(record.getTransferFrom());
                            toAcc = dbhelper.getAccount(record.getTransferTo());
                            if(fromAcc == null) {
                                fromAcc = new Account();
                                fromAcc.setName("NULL");
                            }
                            if(toAcc == null) {
                                toAcc = new Account();
                                toAcc.setName("NULL");
                            }

                            WritableCell dotm, sep, trans, amt, note;
                            dotm = new Label(0, row, "day " + record.getDate().split("-")[2]);
                            // A dash fills the category column, and column 2 shows the route as
                            // from -> to.
                            sep = new Label(1, row, "-");
                            trans = new Label(2, row, fromAcc.getName() + " -> " + toAcc.getName());
                            // In this branch the type is "transfer", so the expense test is false
                            // and the amount is written as stored, in black.
                            amt = new Number(3, row, record.getType().equals("expense")? record.getAmount() * -1: record.getAmount(), transferFormat);
                            note = new Label(4, row, record.getNote());

                            dailySheet.addCell(dotm);
                            dailySheet.addCell(sep);
                            dailySheet.addCell(trans);
                            dailySheet.addCell(amt);
                            dailySheet.addCell(note);

                        }
                        // The cursor advances for every record, so a record of any other type
                        // leaves an empty row.
                        row++;
                    }

                    //outputting monthly total
                    group.setOrganizerId(-1);
                    // A negative total uses the bold red format; zero or positive uses bold green.
                    // The TOTAL label itself has no format.
                    WritableCellFormat format = group.getTotal() < 0? expenseTotalFormat : incomeTotalFormat;
                    dailySheet.addCell(new Label(0, row, "TOTAL"));
                    dailySheet.addCell(new Number(3, row, group.getTotal(), format));
                    // One row for the total, then one more to leave a blank separator row before
                    // the next month.
                    row++;

                    //adding 1 blank row after each month
                    row++;
                }
                // Cells exist only in memory until write(); close() must come after it.
                xls.write();
                xls.close();
            } catch (WriteException | IOException ioe) {
                // Write and I/O failures are logged and reported as false, which showResult turns
                // into the failure toast.
                AppUtils.logDebug(getClass().getName(), "export failed: " + ioe);
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {
            // Nulling the field stops a later onAttach from showing the dialog again.
            progressDialog.dismiss();
            progressDialog = null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showResult(aBoolean);
        }

        protected void showResult(boolean success) {
            if(success) {
                Toast.makeText(context, R.string.description_export_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.description_export_fail, Toast.LENGTH_SHORT).show();
            }

            // Dismisses and clears the shared dialog after either toast, as onCancelled does.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
