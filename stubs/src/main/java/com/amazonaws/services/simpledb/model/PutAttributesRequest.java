/* Stand-in for SimpleDB's PutAttributesRequest: the attributes to put on one item of a domain. */
package com.amazonaws.services.simpledb.model;

import java.util.List;

public class PutAttributesRequest {
    private final String domainName;
    private final String itemName;
    private final List<ReplaceableAttribute> attributes;

    public PutAttributesRequest(String domainName, String itemName, List<ReplaceableAttribute> attributes) {
        this.domainName = domainName;
        this.itemName = itemName;
        // Kept as passed, not copied; the SDK class copies the list into its own.
        this.attributes = attributes;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getItemName() {
        return itemName;
    }

    public List<ReplaceableAttribute> getAttributes() {
        return attributes;
    }
}
