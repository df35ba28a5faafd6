/*
 * An exchange quote between two CurrencyUnit values: the rate, ask and bid prices, and when the
 * quote was taken. Unlike CurrencyUnit, it is not Serializable.
 */
package model;

import java.util.Date;

import model.view.CurrencyUnit;

/**
 * An exchange rate between two currencies. A rate of -1 means none is known.
 */
public class CurrencyPair {

    private CurrencyUnit baseCurrency;
    private CurrencyUnit quoteCurrency;
    /**
     * Check for -1 before converting with this rate. Otherwise the conversion gives a negative
     * amount, for example 100 * -1 = -100.
     */
    private double rate;
    private double ask;
    private double bid;
    private Date date;

    public CurrencyPair() {
    }

    public CurrencyUnit getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(CurrencyUnit baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public CurrencyUnit getQuoteCurrency() {
        return quoteCurrency;
    }

    public void setQuoteCurrency(CurrencyUnit quoteCurrency) {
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
