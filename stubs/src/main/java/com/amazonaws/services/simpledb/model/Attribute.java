/* Stand-in for SimpleDB's Attribute: one name and one value of an item. */
package com.amazonaws.services.simpledb.model;

public class Attribute {
    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
