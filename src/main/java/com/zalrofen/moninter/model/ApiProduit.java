/*
 * Holds one product record whose @Key fields are mapped to and from JSON by the Google API client,
 * and converts it into the app's other item types. toZoomArticle, toArticle and toCatalogArticle
 * each build a new object from the same fields, and all three pass the photo URL through
 * getMiddlesUrlPict. The two fromPersonnalBenefit methods go the other way: they fill this record
 * from a benefit object and mark it with type 4. toArticle checks for that type to replace the
 * search name. The record carries no other state.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiProduit implements Serializable {

    @Key
    public Long id;

    @Key
    public Long idCategorie;

    @Key
    public String libelleCategorie;

    @Key
    public Integer ordreCategorie;

    @Key
    public Long idProduit;

    @Key
    public String libelleProduit;

    @Key
    public String urlPhoto;

    @Key
    public Integer typeProduit;

    @Key
    public Integer ordreProduit;

    @Key
    public Integer statut = 0;

    @Key
    public Integer qteProduit;

    @Key
    public String action;

    @Key
    public Integer idProspectus;

    @Key
    public Long dateFinProspectus;

    @Key
    public Long dateModif;

    @Key
    public String idClient;

    @Key
    public Long idContributeur;

    @Key
    public Integer panier = 0;

    /**
     * idProduit must be non-null. intValue keeps only its low 32 bits. A null dateFinProspectus
     * becomes the text "null" through String.valueOf.
     */
    public CatalogDetails.Zoom toZoomArticle() {
        CatalogDetails.Zoom transformedArticle = new CatalogDetails.Zoom();
        transformedArticle.setId(idProduit.intValue());
        transformedArticle.setInfo(libelleProduit);
        transformedArticle.setMainImage(getMiddlesUrlPict(urlPhoto));
        transformedArticle.setValidityEndDate(String.valueOf(dateFinProspectus));
        return transformedArticle;
    }

    /**
     * Category 99001001 and shelf 99001 are the same fixed values that Article.createArticle gives
     * to user-created articles. typeProduit must be non-null, because the comparison with 4
     * unboxes it.
     */
    public Article toArticle() {
        Article article = new Article();
        article.setName(libelleProduit);
        article.setSearchName(StringUtils.getSearchStrings(libelleProduit));
        article.setId(idProduit);
        article.setLibelle(libelleProduit);
        article.setCategoryId(99001001L);
        article.setShelfId(99001L);
        article.setImg(getMiddlesUrlPict(urlPhoto));
        article.setProductType(typeProduit);
        // type 4: personal benefit
        if(typeProduit == 4){
            article.setSearchName("avantage personnel");
        }
        return article;
    }

    /**
     * The catalog and prospectus ids are copied only inside the idProspectus check. The image is
     * built from urlPhoto the same way as in the other converters, and it is marked as main.
     */
    public CatalogArticle toCatalogArticle() {
        CatalogArticle catalogArticle = new CatalogArticle();
        catalogArticle.setName(libelleProduit);
        catalogArticle.setSearchName(StringUtils.getSearchStrings(libelleProduit));
        catalogArticle.setId(idProduit);
        catalogArticle.setLibelle(libelleProduit);
        catalogArticle.setValidityEndDate(String.valueOf(dateFinProspectus));
        catalogArticle.setdateFinProspectus(dateFinProspectus);
        if (idProspectus != null && !idProspectus.equals("")) {
            catalogArticle.setCatalogId(idProspectus);
            catalogArticle.setIdProspectus(idProspectus);
        }
        catalogArticle.setProductType(typeProduit);

        ArrayList<CatalogArticle.CatalogArticleImage> articleImages = new ArrayList<CatalogArticle.CatalogArticleImage>();
        CatalogArticle.CatalogArticleImage img = new CatalogArticle.CatalogArticleImage();
        img.setMain(true);
        img.setSrcPicto(getMiddlesUrlPict(urlPhoto));
        articleImages.add(img);
        articleImages.add(0, img);
        catalogArticle.setArticleImages(articleImages);

        catalogArticle.setImg(getMiddlesUrlPict(urlPhoto));

        return catalogArticle;
    }


    /**
     * Swaps every "normals" path part for "middles_120"; for example ".../normals/a.jpg" becomes
     * ".../middles_120/a.jpg", and a URL without "normals" is returned as is. oldUrl must be
     * non-null, because contains would throw.
     */
    private String getMiddlesUrlPict(String oldUrl){
        String newUrl = oldUrl;
        if(oldUrl.contains("normals")){
            newUrl = newUrl.replace("normals", "middles_120");
        }
        return newUrl;
    }

    /**
     * The benefit id goes through its string form into Long.valueOf, so an id that is not numeric
     * throws NumberFormatException. Category 98001 and type 4 mark the record as a benefit, and
     * statut and panier are reset to 0.
     */
    public void fromPersonnalBenefit(PersonalBenefit produit) {
        idProduit = Long.valueOf(String.valueOf(produit.getId()));
        libelleProduit = produit.getTextCart();
        idCategorie = 98001L;
        libelleCategorie = Shelf.PROMOTIONS_NAME;
        dateFinProspectus = Long.valueOf(produit.getEndDate());
        urlPhoto = produit.getImage();
        typeProduit = 4;

        statut = 0;

        panier = 0;
    }

    /**
     * Same mapping as fromPersonnalBenefit, read from a Load2CardVoucher instead.
     */
    public void fromPersonnalBenefitV2(Load2CardVoucher produit) {
        idProduit = Long.valueOf(String.valueOf(produit.getId()));
        libelleProduit = produit.getTextCart();
        idCategorie = 98001L;
        libelleCategorie = Shelf.PROMOTIONS_NAME;
        dateFinProspectus = Long.valueOf(produit.getEndDate());
        urlPhoto = produit.getImage();
        typeProduit = 4;

        statut = 0;

        panier = 0;
    }
}
