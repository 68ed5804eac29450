/*
 * Holds the signed-in contributor as mapped from JSON: identity, two 0/1 flags, shared lists and
 * customers. The int flags stateValue and statusValue can also be read and set as Booleans, and
 * the setters reject values other than 0 and 1. suppressed follows the same 0/1 rule but is set
 * only in code.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthentifiedContributor implements Serializable {

    @Key("id")
    private Long idContributor;

    @Key("email")
    private String emailContributor;

    @Key("prenom")
    private String firstNameContributor;

    @Key("actif")
    private int stateValue;

    @Key("statut")
    private int statusValue;

    @Key("listes")
    private ArrayList<ApiShoppingList> sharedLists;

    @Key("clients")
    private ArrayList<Customer> customerList;

    private int suppressed;


    public Long getId() {
        return idContributor;
    }

    public void setId(Long id) {
        this.idContributor = id;
    }

    public void setEmail(String email) {
        this.emailContributor = email;
    }

    public String getEmail() {
        return emailContributor;
    }

    public String getFirstName() {
        return firstNameContributor;
    }

    public void setFirstName(String firstName) {
        this.firstNameContributor = firstName;
    }

    public Integer getStateValue() {
        return stateValue;
    }

    /**
     * True only when stateValue is exactly 1; any other stored value reads as false.
     */
    public Boolean getStateValueBool() {
        Boolean stateValueToBool = false;
        if (stateValue == 1) {
            stateValueToBool = true;
        }
        return stateValueToBool;
    }

    /**
     * Any value other than 0 or 1 is ignored and the old value stays; for example setStateValue(2)
     * after 1 leaves 1.
     */
    public void setStateValue(final int state) {
        if (state == 1 || state == 0) {
            stateValue = state;
        }
        return;
    }

    /**
     * true maps to 1 and false to 0. A null argument throws NullPointerException when it is
     * unboxed for the comparison.
     */
    public void setStateValueBool(Boolean state) {
        int stateValueToKey = 0;
        if (state == true) {
            stateValueToKey = 1;
        }
        stateValue = stateValueToKey;
    }

    public Integer getStatusValue() {
        return statusValue;
    }

    public Boolean getStatusValueBool() {
        Boolean statusValueToBool = false;
        if (statusValue == 1) {
            statusValueToBool = true;
        }
        return statusValueToBool;
    }

    /**
     * Same 0/1 rule as setStateValue, applied to statusValue; setStatusValueBool maps true and
     * false the same way.
     */
    public void setStatusValue(final int status) {
        if (status == 1 || status == 0) {
            statusValue = status;
        }
        return;
    }

    public void setStatusValueBool(Boolean status) {
        int statusValueToKey = 0;
        if (status == true) {
            statusValueToKey = 1;
        }
        statusValue = statusValueToKey;
    }

    public void setSharedList(ArrayList<ApiShoppingList> sharedLists) {
        this.sharedLists = sharedLists;
    }

    public ArrayList<ApiShoppingList> getSharedList() {
        return sharedLists;
    }

    public void setCustomerList(ArrayList<Customer> customerList) {
        this.customerList = customerList;
    }

    public ArrayList<Customer> getCustomerList() {
        return customerList;
    }

    public Integer getSuppressed() {
        return suppressed;
    }

    public void setSuppressed(int suppressed) {
        if (suppressed == 1 || suppressed == 0) {
            this.suppressed = suppressed;
        }
    }
}
