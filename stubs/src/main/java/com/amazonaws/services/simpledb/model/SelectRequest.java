/*
 * Stand-in for SimpleDB's SelectRequest: a select expression, and the next token of the page it
 * goes on from. The stand-in's store is always consistent.
 */
package com.amazonaws.services.simpledb.model;

public class SelectRequest {
    private final String selectExpression;
    private String nextToken;

    public SelectRequest(String selectExpression) {
        this.selectExpression = selectExpression;
    }

    public SelectRequest withConsistentRead(Boolean consistentRead) {
        return this;
    }

    public String getSelectExpression() {
        return selectExpression;
    }

    public SelectRequest withNextToken(String nextToken) {
        this.nextToken = nextToken;
        return this;
    }

    public String getNextToken() {
        return nextToken;
    }
}
