/* Stand-in for SimpleDB's ReplaceableAttribute: a value to put, replacing the attribute's values or added to them. */
package com.amazonaws.services.simpledb.model;

public class ReplaceableAttribute {
    private String name;
    private String value;
    private boolean replace;

    public ReplaceableAttribute withName(String name) {
        this.name = name;
        return this;
    }

    public ReplaceableAttribute withValue(String value) {
        this.value = value;
        return this;
    }

    public ReplaceableAttribute withReplace(Boolean replace) {
        this.replace = replace;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isReplace() {
        return replace;
    }
}
