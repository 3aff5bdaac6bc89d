/*
 * Stand-in for the Amazon SimpleDB client interface (no SimpleDB client for Android is served):
 * only the members the app calls. AmazonSimpleDBClient does the work.
 */
package com.amazonaws.services.simpledb;

import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;

public interface AmazonSimpleDB {

    void setEndpoint(String endpoint);

    SelectResult select(SelectRequest selectRequest);

    void putAttributes(PutAttributesRequest putAttributesRequest);

    void deleteAttributes(DeleteAttributesRequest deleteAttributesRequest);
}
