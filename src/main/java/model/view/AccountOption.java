/*
 * Holds the id, name, currency code, colour and resolved currency of what a screen shows, so one
 * type covers both a real account and a currency group. Unlike Account, it is not Serializable.
 */
package model.view;

/**
 * The account a screen is showing: one account (id above 0) or all accounts of one currency (id
 * 0 or below, the negated index into DatabaseHelper.getCurrencies()).
 */
public class AccountOption {

    /**
     * Example: id 5 is account 5, id 0 is the first currency in getCurrencies(), and id -2 is the
     * third.
     */
    private int id;
    private String name;
    private String currencyCode;
    private String color;
    private CurrencyUnit currency;

    public AccountOption() {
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

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public CurrencyUnit getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyUnit currency) {
        this.currency = currency;
    }
}
