/* Stand-in for SimpleDB's SelectRequest: a select expression. The stand-in's store is always consistent. */
package com.amazonaws.services.simpledb.model;

public class SelectRequest {
    private final String selectExpression;

    public SelectRequest(String selectExpression) {
        this.selectExpression = selectExpression;
    }

    public SelectRequest withConsistentRead(Boolean consistentRead) {
        return this;
    }

    public String getSelectExpression() {
        return selectExpression;
    }
}
