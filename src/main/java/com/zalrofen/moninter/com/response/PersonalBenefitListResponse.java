/*
 * Holds the list of personal benefits in avantagesPerso; unlike the other response types it has no
 * @Key annotations and no parent class.
 */
package com.zalrofen.moninter.com.response;

import com.zalrofen.moninter.model.PersonalBenefit;

import java.util.ArrayList;

public class PersonalBenefitListResponse {

    private ArrayList<PersonalBenefit> avantagesPerso;

    public ArrayList<PersonalBenefit> getAvantagesPerso() {
        return avantagesPerso;
    }

    public void setAvantagesPerso(ArrayList<PersonalBenefit> avantagesPerso) {
        this.avantagesPerso = avantagesPerso;
    }
}
