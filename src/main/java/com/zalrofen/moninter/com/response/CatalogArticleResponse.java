/*
 * Wraps a single catalog article read from the JSON key "article", on top of the fields the
 * catalog base response parses.
 */
package com.zalrofen.moninter.com.response;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.CatalogArticle;

public class CatalogArticleResponse extends CatalogBaseResponse {
    @Key("article")
    private CatalogArticle catalogArticle;

    public CatalogArticle getCatalogArticle() {
        return catalogArticle;
    }

    public void setCatalogArticle(CatalogArticle catalogArticle) {
        this.catalogArticle = catalogArticle;
    }
}
