/*
 * A serializable category row: id, display name, colour string, and the type that separates
 * expense categories from income categories.
 */
package model;

import java.io.Serializable;

/**
 * One row of the categories table. The type is "expense" or "income".
 */
public class Category implements Serializable {

    private int id;
    private String name;
    private String color;
    /**
     * Held as plain text, not an enum, so nothing in this class checks that it is one of the two
     * values.
     */
    private String type;

    public Category() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
