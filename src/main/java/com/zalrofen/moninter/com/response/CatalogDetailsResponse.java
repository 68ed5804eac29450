/*
 * Holds one catalog's details, bound from the JSON key "catalog" and layered on the shared catalog
 * response fields.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.CatalogDetails;

public class CatalogDetailsResponse extends CatalogBaseResponse{
    @Key("catalog")
    private CatalogDetails catalog;

    public CatalogDetails getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogDetails catalog) {
        this.catalog = catalog;
    }
}
