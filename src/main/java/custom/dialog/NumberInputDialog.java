/*
 * A calculator-style keypad dialog for entering one amount, shaped by a currency's number of
 * decimal digits, with at most one pending arithmetic operation. The amount is kept as a string in
 * result and the second operand in operationValue; digit and clear keys edit whichever is active,
 * chosen by whether operator is empty, and each number has its own decimal cursor that is -1
 * during integer entry. Equals and OK fold the operand into the amount through calculate. OK then
 * rounds the amount to the currency's decimals and hands it to the host activity's
 * NumberInputListener or, when "from_fragment" is set, to the target fragment's onActivityResult
 * under "parsed_number".
 */
package custom.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.SquareImageView;
import model.view.CurrencyUnit;
import app.util.AppUtils;

import java.util.Locale;

public class NumberInputDialog extends DialogFragment {

    /**
     * Display style for the amount: "normal" shows the raw string, "currency" shows it through
     * AppUtils.formatAmount, and any other value leaves the text untouched. Overwritten from the
     * "mode" argument in onViewCreated.
     */
    private String mode = "normal";

    private Button okButton, cancelButton;
    private SquareImageView clearButton;
    private Button num0Button;
    private Button num1Button;
    private Button num2Button;
    private Button num3Button;
    private Button num4Button;
    private Button num5Button;
    private Button num6Button;
    private Button num7Button;
    private Button num8Button;
    private Button num9Button;
    private Button commaButton;

    private TextView resultView;
    /**
     * The amount uses '.' as separator. Digit and clear edits drop an all-zero decimal part
     * ("12"), while calculate stores exactly the currency's decimals ("12.00"). It is null until
     * onViewCreated seeds it from the "number" argument.
     */
    private String result;
    /**
     * Decimal cursor for result. -1 sends digits to the integer part; 0 up to the currency's
     * decimal count is the next decimal slot to overwrite. The comma key moves it from -1 to 0.
     */
    private int resultDecimalIndex = -1;

    private ImageView divideButton, multiplyButton, minusButton, addButton;
    private TextView operationValueView;
    private ImageView equalsButton;
    private LinearLayout operationLayout;
    private SquareImageView operatorImage;
    /**
     * Empty when nothing is pending, otherwise "+", "-", "x" or "/". While it is empty, digit and
     * clear keys edit result instead of operationValue.
     */
    private String operator;
    /**
     * Stays null until the first operator press, which sets it to "0"; calculate and a repeated
     * operator press also reset it to "0".
     */
    private String operationValue;
    /**
     * Decimal cursor for operationValue, with the same meaning as resultDecimalIndex.
     */
    private int operationDecimalIndex = -1;

    private String currencyCode;

    /**
     * Used for OK and Cancel only when fromFragment is false; it is taken from the host activity
     * in onAttach and set to null once either button has reported.
     */
    private NumberInputListener listener;

    /**
     * From the "from_fragment" argument; when true, results go to getTargetFragment() instead of
     * listener.
     */
    private boolean fromFragment = false;

    public interface NumberInputListener {
        void onConfirm(NumberInputDialog dialog, double number);

        void onCancel(NumberInputDialog dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the activity does not implement the interface, the cast failure is ignored and
        // listener keeps its previous value, which is null on a new instance.
        try {
            listener = (NumberInputListener) activity;
        } catch (ClassCastException e) {
        }

        // Retained so result, operator, operationValue and both cursors outlive activity
        // recreation; onViewCreated and onDestroyView deal with the view swap this causes.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key handler calls operator.equals, so it must never be null. A retained instance
        // does not run onCreate again, so recreation does not clear a pending operator.
        operator = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_dialog_input_number_popup, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        try {
            super.onViewCreated(view, savedInstanceState);

            // A transparent window with no title bar leaves only the inflated keypad layout
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

            resultView = (TextView) view.findViewById(R.id.result_tv);

            okButton = (Button) view.findViewById(R.id.ok_b);
            cancelButton = (Button) view.findViewById(R.id.cancel_b);
            clearButton = (SquareImageView) view.findViewById(R.id.c_b);

            num0Button = (Button) view.findViewById(R.id.num0_b);
            num1Button = (Button) view.findViewById(R.id.num1_b);
            num2Button = (Button) view.findViewById(R.id.num2_b);
            num3Button = (Button) view.findViewById(R.id.num3_b);
            num4Button = (Button) view.findViewById(R.id.num4_b);
            num5Button = (Button) view.findViewById(R.id.num5_b);
            num6Button = (Button) view.findViewById(R.id.num6_b);
            num7Button = (Button) view.findViewById(R.id.num7_b);
            num8Button = (Button) view.findViewById(R.id.num8_b);
            num9Button = (Button) view.findViewById(R.id.num9_b);
            commaButton = (Button) view.findViewById(R.id.coma_b);

            divideButton = (ImageView) view.findViewById(R.id.divide_b);
            multiplyButton = (ImageView) view.findViewById(R.id.multiplication_b);
            addButton = (ImageView) view.findViewById(R.id.addition_b);
            minusButton = (ImageView) view.findViewById(R.id.minus_b);
            equalsButton = (ImageView) view.findViewById(R.id.equals_b);
            operationLayout = (LinearLayout) view.findViewById(R.id.operation_ll);
            operatorImage = (SquareImageView) view.findViewById(R.id.operator_iv);
            operationValueView = (TextView) view.findViewById(R.id.operation_value_tv);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);
                        // Any pending operand is applied first, so OK acts like equals followed by
                        // confirm.
                        calculate();

                        //set number from dialog
                        result = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(result));

                        // The rounded string is parsed again for delivery, so the value reported
                        // has the currency's precision, e.g. 2.5 with two decimals goes through
                        // "2.50".
                        if (!fromFragment) {
                            listener.onConfirm(NumberInputDialog.this, Double.parseDouble(result));
                            listener = null;
                        } else {
                            Intent data = new Intent();
                            data.putExtra("parsed_number", Double.parseDouble(result));

                            // The target fragment is called directly with RESULT_OK rather than
                            // through the fragment manager; it and its request code are whatever
                            // the caller passed to setTargetFragment.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                        }

                        getDialog().dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!fromFragment) {
                            listener.onCancel(NumberInputDialog.this);
                            listener = null;
                        } else {
                            // The cancel result uses the host activity's Intent as its data.
                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
                        }

                        getDialog().dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDigit();
                }
            });

            num0Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("0");
                }
            });

            num1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("1");
                }
            });

            num2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("2");
                }
            });

            num3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("3");
                }
            });

            num4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("4");
                }
            });

            num5Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("5");
                }
            });

            num6Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("6");
                }
            });

            num7Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("7");
                }
            });

            num8Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("8");
                }
            });

            num9Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit("9");
                }
            });

            commaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comma only puts the active number into decimal entry by setting its
                    // cursor to 0. It changes no text, and pressing it again during decimal entry
                    // leaves the cursor where it is.
                    if (operator.equals("")) {

                        if (resultDecimalIndex == -1) {
                            resultDecimalIndex = 0;
                        }

                    } else {

                        if (operationDecimalIndex == -1) {
                            operationDecimalIndex = 0;
                        }
                    }
                }
            });

            divideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperatorPressed((ImageView) v);
                }
            });

            multiplyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperatorPressed((ImageView) v);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperatorPressed((ImageView) v);
                }
            });

            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOperatorPressed((ImageView) v);
                }
            });

            equalsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calculate();
                }
            });

            // These arguments are read on every view creation, including after a retained instance
            // is recreated.
            mode = getArguments().getString("mode");
            currencyCode = getArguments().getString("currency_code");
            fromFragment = getArguments().getBoolean("from_fragment");

            // A retained instance's new view keeps the amount typed so far and its cursors.
            if (result == null) {
                double number = getArguments().getDouble("number");
                // A whole number is stored without decimals and starts in integer entry. Otherwise
                // the cursor goes after the existing decimals: 12.5 gives "12.5" with cursor 1, so
                // with two decimals the next digit fills the second place.
                if ((number - (int) number) == 0) {
                    result = String.valueOf((int) number);
                    resultDecimalIndex = -1;
                } else {
                    result = String.valueOf(number);
                    resultDecimalIndex = result.split("\\.").length > 1 ? result.split("\\.")[1].length() : -1;
                }
                operationDecimalIndex = -1;
            }

            //check decimal places of currency
            CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);
            // Zero-decimal currencies get no comma key, so decimal entry cannot be started from
            // the keypad.
            if (currency.getDecimalDigits() == 0) {
                commaButton.setVisibility(View.INVISIBLE);
                commaButton.setEnabled(false);
            }

            if (mode.equals("normal")) {
                resultView.setText(result);
            } else if (mode.equals("currency")) {
                resultView.setText(AppUtils.formatAmount(result, currency));
            }
            operationValueView.setText(AppUtils.formatAmount("0", currency, false));
            // The operand row stays hidden until an operator is pressed. A retained instance's
            // pending operator is pressed again on the new view, which keeps its operand.
            operationLayout.setVisibility(View.GONE);
            if (!operator.equals("")) {
                String pendingOperator = operator;
                // operator is cleared before the replay so onOperatorPressed neither resets
                // backgrounds nor treats the press as a repeat, which would cancel the operation.
                operator = "";
                onOperatorPressed(pendingOperator.equals("+") ? addButton : pendingOperator.equals("-") ? minusButton :
                        pendingOperator.equals("x") ? multiplyButton : divideButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The retained instance's old dialog is dismissed here; without its dismiss message, that
        // late dismissal would remove the fragment once the new dialog shows.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Entry point for every digit key: while an operator is pending the digit goes to the operand,
     * otherwise to the amount.
     */
    public void appendDigit(String digit) {
        if (operator.equals("")) {
            appendToResult(digit);
        } else {
            appendToOperation(digit);
        }
    }

    /**
     * Rebuilds the amount from its integer and decimal parts after formatting it to the currency's
     * width. In integer entry the digit is appended to the integer part; in decimal entry it
     * overwrites the slot under the cursor. With two decimals, "12" at cursor -1 plus "3" gives
     * "123". "12" at cursor 0 plus "5" then "7" gives "12.50" then "12.57", leaving the cursor at
     * 2, where any further decimal digits change nothing.
     */
    private void appendToResult(String digit) {

        AppUtils.logDebug(getClass().getName(), "fillResult");

        try {
            CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);

            // Locale.US forces '.' as the separator, which the split on "\\." below depends on.
            String formattedResult = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(result));
            String leftResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[0] : formattedResult;
            // With zero decimals the formatted string has no '.', so the decimal part defaults to
            // "00"; it parses to 0 and is never appended.
            String rightResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[1] : "00";
            int rightPartLength = rightResultPart.length();
            for (int i = 0; i < (currency.getDecimalDigits() - rightPartLength); i++) {
                rightResultPart += "0";
            }

            AppUtils.logDebug(getClass().getName(), "formattedResult: " + formattedResult);
            AppUtils.logDebug(getClass().getName(), "resultDecimalCursorIndex: " + resultDecimalIndex);

            if (resultDecimalIndex >= 0) {

                //if decimal part
                if (resultDecimalIndex < currency.getDecimalDigits()) {

                    //add digit to decimal cursor index position
                    rightResultPart = rightResultPart.substring(0, resultDecimalIndex) + digit + rightResultPart.substring(resultDecimalIndex + 1);
                    resultDecimalIndex = resultDecimalIndex + 1;

                }
            } else {

                // A zero integer part is replaced rather than extended, so no leading zero
                // appears; pressing 0 on "0" keeps "0".
                if (Double.parseDouble(leftResultPart) > 0) {
                    //add digit (number) to integer part (x.00)
                    leftResultPart += digit;
                } else {
                    //change integer part from 0 to this number (x.00)
                    leftResultPart = digit;
                }

            }

            // An all-zero decimal part is dropped, so typing 0 as the first decimal leaves "12"
            // shown while the cursor still moves to 1.
            String correctNumber = (Integer.parseInt(rightResultPart) > 0) ? leftResultPart + "." + rightResultPart : leftResultPart;
            int realIntegerStringLength = leftResultPart.length();
            int realDecimalPartLength = ((currency.getDecimalDigits() > 0) ? rightResultPart.length() : 0);
            // Caps the number at nine digits, counting the currency's full decimal width rather
            // than the digits typed, so with two decimals the integer part may have at most seven
            // digits. A digit past the cap leaves result and the display unchanged.
            if (realIntegerStringLength + realDecimalPartLength <= 9) {
                result = correctNumber;

                if (mode.equals("normal")) {
                    resultView.setText(result);
                } else if (mode.equals("currency")) {
                    resultView.setText(AppUtils.formatAmount(result, currency));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same editing rules and nine-digit cap as appendToResult to operationValue and
     * operationDecimalIndex. It only runs while an operator is pending, and onOperatorPressed has
     * set operationValue by then, so the parse does not see null. The integer part is split from
     * the stored operand string; the decimal part comes from its formatted copy.
     */
    private void appendToOperation(String digit) {

        AppUtils.logDebug(getClass().getName(), "fillOperationValue");

        try {
            CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);

            String formattedResult = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(operationValue));
            String leftResultPart = operationValue.split("\\.").length > 1 ? operationValue.split("\\.")[0] : operationValue;
            String rightResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[1] : "00";
            int rightPartLength = rightResultPart.length();
            for (int i = 0; i < (currency.getDecimalDigits() - rightPartLength); i++) {
                rightResultPart += "0";
            }

            AppUtils.logDebug(getClass().getName(), "formattedResult: " + formattedResult);
            AppUtils.logDebug(getClass().getName(), "operationDecimalCursorIndex: " + operationDecimalIndex);

            if (operationDecimalIndex >= 0) {

                //if decimal part
                if (operationDecimalIndex < currency.getDecimalDigits()) {

                    //add digit to decimal cursor index position
                    rightResultPart = rightResultPart.substring(0, operationDecimalIndex) + digit + rightResultPart.substring(operationDecimalIndex + 1);
                    operationDecimalIndex = operationDecimalIndex + 1;

                }
            } else {

                if (Double.parseDouble(leftResultPart) > 0) {
                    //add digit (number) to integer part (x.00)
                    leftResultPart += digit;
                } else {
                    //change integer part from 0 to this number (x.00)
                    leftResultPart = digit;
                }

            }

            String correctNumber = (Integer.parseInt(rightResultPart) > 0) ? leftResultPart + "." + rightResultPart : leftResultPart;
            int realIntegerStringLength = leftResultPart.length();
            int realDecimalPartLength = ((currency.getDecimalDigits() > 0) ? rightResultPart.length() : 0);
            if (realIntegerStringLength + realDecimalPartLength <= 9) {
                operationValue = correctNumber;
                operationValueView.setText(AppUtils.formatAmount(operationValue, currency, false));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The clear key removes one digit from the operand while an operator is pending, otherwise
     * from the amount.
     */
    private void removeDigit() {
        if (operator.equals("")) {
            removeFromResult();
        } else {
            removeFromOperation();
        }
    }

    /**
     * Works as a backspace on the amount. Past the first decimal slot it zeroes the digit before
     * the cursor and steps back: "12.57" at cursor 2 becomes "12.50" at cursor 1, then "12" at
     * cursor 0. Otherwise it drops the last integer digit ("123" to "12", "5" to "0"), keeps any
     * decimals ("12.57" at cursor -1 becomes "1.57") and sets the cursor to -1, ending decimal
     * entry. The number never grows here, so there is no length check.
     */
    private void removeFromResult() {

        AppUtils.logDebug(getClass().getName(), "removeNumberResult");

        try {
            CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);

            String formattedResult = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(result));
            String leftResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[0] : formattedResult;
            String rightResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[1] : "00";
            int rightPartLength = rightResultPart.length();
            for (int i = 0; i < (currency.getDecimalDigits() - rightPartLength); i++) {
                rightResultPart += "0";
            }

            AppUtils.logDebug(getClass().getName(), "formattedResult: " + formattedResult);
            AppUtils.logDebug(getClass().getName(), "resultDecimalCursorIndex: " + resultDecimalIndex);

            if (resultDecimalIndex > 0) {

                //delete character to decimal cursor index position
                rightResultPart = rightResultPart.substring(0, resultDecimalIndex - 1) + "0" + rightResultPart.substring(resultDecimalIndex);
                resultDecimalIndex = resultDecimalIndex - 1;

            } else {

                if (leftResultPart.length() > 0) {
                    leftResultPart = leftResultPart.substring(0, leftResultPart.length() - 1);
                }

                if (leftResultPart.equals("")) {
                    leftResultPart = "0";
                }

                resultDecimalIndex = -1;
            }

            String correctNumber = (Integer.parseInt(rightResultPart) > 0) ? leftResultPart + "." + rightResultPart : leftResultPart;
            result = correctNumber;

            if (mode.equals("normal")) {
                resultView.setText(result);
            } else if (mode.equals("currency")) {
                resultView.setText(AppUtils.formatAmount(result, currency));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same backspace rules as removeFromResult to operationValue and its cursor.
     */
    private void removeFromOperation() {

        AppUtils.logDebug(getClass().getName(), "removeNumberOperationValue");

        try {
            CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);

            String formattedResult = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(operationValue));
            String leftResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[0] : formattedResult;
            String rightResultPart = formattedResult.split("\\.").length > 1 ? formattedResult.split("\\.")[1] : "00";
            int rightPartLength = rightResultPart.length();
            for (int i = 0; i < (currency.getDecimalDigits() - rightPartLength); i++) {
                rightResultPart += "0";
            }

            AppUtils.logDebug(getClass().getName(), "formattedResult: " + formattedResult);
            AppUtils.logDebug(getClass().getName(), "operationDecimalCursorIndex: " + operationDecimalIndex);

            if (operationDecimalIndex > 0) {

                //delete character to decimal cursor index position
                rightResultPart = rightResultPart.substring(0, operationDecimalIndex - 1) + "0" + rightResultPart.substring(operationDecimalIndex);
                operationDecimalIndex = operationDecimalIndex - 1;

            } else {

                if (leftResultPart.length() > 0) {
                    leftResultPart = leftResultPart.substring(0, leftResultPart.length() - 1);
                }

                if (leftResultPart.equals("")) {
                    leftResultPart = "0";
                }

                operationDecimalIndex = -1;
            }

            String correctNumber = (Integer.parseInt(rightResultPart) > 0) ? leftResultPart + "." + rightResultPart : leftResultPart;
            operationValue = correctNumber;

            operationValueView.setText(AppUtils.formatAmount(operationValue, currency, false));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Toggles or switches the pending operation. Pressing the active operator again cancels it:
     * the operand resets to "0", its row hides and digits go back to the amount. Pressing a
     * different operator selects it, highlights that key, shows its icon and keeps any operand
     * already typed, so switching from + to x after typing 4 multiplies by 4. If an operator was
     * already active, all four key backgrounds are reset first, so only the new key stays
     * highlighted.
     */
    private void onOperatorPressed(ImageView operatorButton) {
        if (!operator.equals("")) {
            resetOperatorBackgrounds();
        }

        CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);
        String pressedOperator = "";
        if (operatorButton.getId() == R.id.addition_b) {
            pressedOperator = "+";
        } else if (operatorButton.getId() == R.id.minus_b) {
            pressedOperator = "-";
        } else if (operatorButton.getId() == R.id.multiplication_b) {
            pressedOperator = "x";
        } else if (operatorButton.getId() == R.id.divide_b) {
            pressedOperator = "/";
        }

        if (pressedOperator.equals(operator)) {

            operationValue = "0";
            operationDecimalIndex = -1;
            operationValueView.setText(AppUtils.formatAmount(operationValue, currency, false));
            operationLayout.setVisibility(View.GONE);
            operator = "";

        } else {

            operator = pressedOperator;
            operatorButton.setBackgroundResource(R.color.color_operator_button_background_pressed);

            int resId = operator.equals("+") ? R.drawable.ic_plus_black :
                    operator.equals("-") ? R.drawable.ic_minus_black :
                            operator.equals("x") ? R.drawable.ic_multiply_black :
                                    operator.equals("/") ? R.drawable.ic_divide_black : R.drawable.ic_plus_black;

            operatorImage.setImageResource(resId);
            // On the first press operationValue is null; setting it to "0" here gives
            // appendToOperation and calculate something to parse.
            operationValue = (operationValue == null || operationValue.equals("")) ? "0" : operationValue;
            operationValueView.setText(AppUtils.formatAmount(operationValue, currency, false));
            operationLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Puts the normal selector back on all four operator keys, undoing the pressed colour set in
     * onOperatorPressed.
     */
    private void resetOperatorBackgrounds() {
        divideButton.setBackgroundResource(R.drawable.selector_input_operator_button);
        multiplyButton.setBackgroundResource(R.drawable.selector_input_operator_button);
        minusButton.setBackgroundResource(R.drawable.selector_input_operator_button);
        addButton.setBackgroundResource(R.drawable.selector_input_operator_button);
    }

    /**
     * Applies the pending operator to result and operationValue and stores the outcome as the new
     * amount. The amount is first rounded to the currency's decimals, and a negative outcome is
     * clamped to 0 (5 - 8 gives 0). With two decimals, "10" divided by "4" gives 2.5, stored as
     * "2.50" with the cursor at 2; a whole outcome returns the cursor to -1. The outcome is kept
     * only if it is finite and within the nine-digit cap. Division by zero yields infinity or NaN,
     * so in that case the amount, operand and operator all stay as they were.
     */
    private void calculate() {

        // Before the first operator press there is nothing to apply, so the amount is left
        // untouched.
        if (operationValue == null || operationValue.equals("")) {
            return;
        }

        CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currencyCode);
        // If no operator is pending but the operand string exists, no arithmetic branch runs, yet
        // the amount is still rewritten at full width, e.g. "12" becomes "12.00".
        double operationResult;

        //get current result
        operationResult = Double.parseDouble(String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", Double.parseDouble(result)));

        //get operation value
        double operationParsedValue = Double.parseDouble(operationValue);

        //calculate operation result
        if (operator.equals("/")) {
            operationResult = operationResult / operationParsedValue;
        } else if (operator.equals("x")) {
            operationResult = operationResult * operationParsedValue;
        } else if (operator.equals("-")) {
            operationResult = operationResult - operationParsedValue;
        } else if (operator.equals("+")) {
            operationResult = operationResult + operationParsedValue;
        }

        //negative results become 0
        if (operationResult < 0) {
            operationResult = 0;
        }

        //format operation result with the currency's decimal places
        String operationResultString = String.format(Locale.US, "%." + currency.getDecimalDigits() + "f", operationResult);
        String leftOperationResult = (operationResultString.split("\\.").length > 1) ? operationResultString.split("\\.")[0] : operationResultString;
        // Only the integer digits are measured here; the decimal width counts as the currency's
        // full count, the same cap used while typing.
        int realOperationIntegerStringLength = leftOperationResult.length();
        int realOperationDecimalPartLength = currency.getDecimalDigits();

        //if operation result is in correct number limit
        if (realOperationIntegerStringLength + realOperationDecimalPartLength <= 9 && !Double.isInfinite(operationResult) && !Double.isNaN(operationResult)) {

            //reset operator images colors (on dialog frontend)
            resetOperatorBackgrounds();

            //save result
            result = operationResultString;

            //recalculate result cursor position
            if ((operationResult - (int) operationResult) == 0) {
                //0 after comma
                resultDecimalIndex = -1;
            } else {
                //x after comma
                resultDecimalIndex = result.split("\\.").length > 1 ? result.split("\\.")[1].length() : -1;
            }

            AppUtils.logDebug(getClass().getName(), "operationResult: " + operationResult);
            AppUtils.logDebug(getClass().getName(), "operationResultString: " + operationResultString);
            AppUtils.logDebug(getClass().getName(), "resultDecimalCursorIndex: " + resultDecimalIndex);

            //show result
            if (mode.equals("normal")) {
                resultView.setText(result);
            } else if (mode.equals("currency")) {
                resultView.setText(AppUtils.formatAmount(result, currency));
            }

            //clear operationValue textview
            operationValue = "0";
            // The operand goes back to "0" rather than null, so a later equals or OK passes the
            // null check and rounds the amount again.
            operationDecimalIndex = -1;
            operationValueView.setText(AppUtils.formatAmount(operationValue, currency, false));

            //hide operation indicator in number dialog
            operationLayout.setVisibility(View.GONE);

            //clear operator
            operator = "";

        }

    }

}
