/* Stand-in for SimpleDB's Item: an item's name and the attributes a select returned. */
package com.amazonaws.services.simpledb.model;

import java.util.List;

public class Item {
    private final String name;
    private final List<Attribute> attributes;

    public Item(String name, List<Attribute> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
