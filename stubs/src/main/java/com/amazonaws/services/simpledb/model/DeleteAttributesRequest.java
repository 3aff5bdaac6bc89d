/* Stand-in for SimpleDB's DeleteAttributesRequest: with no attributes named it deletes the whole item. */
package com.amazonaws.services.simpledb.model;

public class DeleteAttributesRequest {
    private final String domainName;
    private final String itemName;

    public DeleteAttributesRequest(String domainName, String itemName) {
        this.domainName = domainName;
        this.itemName = itemName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getItemName() {
        return itemName;
    }
}
