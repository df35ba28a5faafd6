/*
 * A serializable currency with its code, two symbols and number of decimal places. fromCode
 * matches a code against the list that AppUtils.getCurrencies returns, and builds a fallback when
 * the code is not found.
 */
package model.view;

import android.content.Context;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * A currency from the assets' currencies.json: its ISO code, symbols and number of decimal
 * digits.
 */
public class CurrencyUnit implements Serializable {

    private String code;
    private String symbol;
    private String symbolNative;
    private int decimalDigits;

    public CurrencyUnit() {
    }

    /**
     * Looks the code up in AppUtils.getCurrencies. A code not in that list gives a currency with
     * that code as its symbol and 2 decimal digits, never null.
     */
    public static CurrencyUnit fromCode(Context context, String code) {
        // A linear scan where the first match wins. Each call fetches the list from AppUtils
        // again. A null code matches nothing and gets a fallback whose code and symbols are null.
        for (CurrencyUnit currency : AppUtils.getCurrencies(context)) {
            if (currency.getCode().equals(code)) {
                return currency;
            }
        }

        // The fallback is a new object on every call, and equals is not overridden, so two lookups
        // of the same unknown code give unequal instances.
        CurrencyUnit currency = new CurrencyUnit();
        currency.setCode(code);
        currency.setSymbol(code);
        currency.setSymbolNative(code);
        // With 2 decimal digits, an unknown code formats like most currencies, for example 12.50.
        currency.setDecimalDigits(2);
        return currency;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSymbolNative(String symbolNative) {
        this.symbolNative = symbolNative;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }
}
