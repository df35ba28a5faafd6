/*
 * A serializable account row holding its id, name, colour, status and stored currency code, plus a
 * resolved CurrencyUnit that is set on its own through setCurrency.
 */
package model;

import java.io.Serializable;

import model.view.CurrencyUnit;

/**
 * One row of the accounts table. The currency is looked up from the currency code when the
 * account is read.
 */
public class Account implements Serializable {

    private int id;
    private String name;
    private String color;
    /**
     * The raw code as stored. This class does not keep it in step with the currency field, so
     * setting one leaves the other unchanged.
     */
    private String currencyCode;
    private String status;
    /**
     * CurrencyUnit is Serializable too, so a serialized account carries its resolved currency with
     * it. This field is null until setCurrency is called.
     */
    private CurrencyUnit currency;

    public Account() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CurrencyUnit getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyUnit currency) {
        this.currency = currency;
    }
}
