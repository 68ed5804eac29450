/*
 * Builds a shopping-list article from a Load2CardVoucher, copying its texts and dates, then fixing
 * the shelf, level, category and keywords that mark it as a personal benefit.
 */
package com.zalrofen.moninter.model;

public class PersonalBenefitArticle extends Article {
    public static final String KEY_WORD = "avantage personnel";
    public static final String SEPARATOR = "--";
    private String headLine;


    private String image;

    public PersonalBenefitArticle(Load2CardVoucher pb) {

        // Any exception ends the copy at that step: a non-numeric id skips every copied field, and
        // a null textCart stops before headLine, image and the dates.
        try {
            this.id = Long.valueOf((pb.getId()));
            this.img = pb.getImageThumb();
            this.libelle = pb.getDescription();
            this.name = pb.getTextCart();
            this.searchName = pb.getTextCart().toLowerCase();
            this.headLine = pb.getHeadline();
            this.image = pb.getImage();
            setValidityStartDate(pb.getStartDate());
            setValidityEndDate(pb.getEndDate());
        } catch (Exception e) {


        }
        // These settings run whether or not the copy above failed.
        this.setShelfId(Shelf.SHELF_PROMOTIONS_ID);
        this.setLevel(1);
        this.setLevelName(" avantage personnel");
        this.setStripped(false);
        this.setTopSelection(false);
        this.setCategoryId(98001001L);
        this.setKeyWords(KEY_WORD);
        this.amount = 1;
    }
}
