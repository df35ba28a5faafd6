/*
 * A serializable template for a record. It has the same category, type and account fields as
 * Transaction, but a name in place of a note, and its price is kept as a string.
 */
package model;

import java.io.Serializable;

/**
 * One quick pick of the items table. The price is stored as text.
 */
public class Item implements Serializable {

    private int id;
    private String name;
    /**
     * Text, not a number, so callers must parse it. An empty or malformed price fails at that
     * parse, not here.
     */
    private String price;
    private int categoryId;
    private String type;
    private int accountId;

    public Item() {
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }
}
