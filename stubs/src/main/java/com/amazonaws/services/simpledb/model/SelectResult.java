/*
 * Stand-in for SimpleDB's SelectResult: the items of one page a select found, and a next token
 * where more may follow.
 */
package com.amazonaws.services.simpledb.model;

import java.util.List;

public class SelectResult {
    private final List<Item> items;
    private String nextToken;

    public SelectResult(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    public SelectResult withNextToken(String nextToken) {
        this.nextToken = nextToken;
        return this;
    }

    public String getNextToken() {
        return nextToken;
    }
}
