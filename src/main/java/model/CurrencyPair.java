package model;

import java.util.Date;

import model.view.Currency2;

/**
 * An exchange rate between two currencies. A rate of -1 means none is known.
 */
public class CurrencyPair {

    private Currency2 baseCurrency;
    private Currency2 quoteCurrency;
    private double rate;
    private double ask;
    private double bid;
    private Date date;

    public CurrencyPair() {
    }

    public Currency2 getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(Currency2 baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public Currency2 getQuoteCurrency() {
        return quoteCurrency;
    }

    public void setQuoteCurrency(Currency2 quoteCurrency) {
        this.quoteCurrency = quoteCurrency;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setAsk(double ask) {
        this.ask = ask;
    }

    public void setBid(double bid) {
        this.bid = bid;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
