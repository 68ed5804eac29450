/*
 * Carries account registration data as a Serializable object whose @Key fields the Google HTTP
 * client JSON mapping binds to the server's field names, such as Email or IdPdv. Fields without
 * @Key are skipped by that mapping and only hold values in memory. toString both logs and returns
 * a one-line summary.
 */
package com.zalrofen.moninter.model.createaccount;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.utils.Logger;

import java.io.Serializable;

public class Register implements Serializable
{
    @Key("Email")
    public String email;
    @Key("IdPdv")
    public int pdvId;
    @Key("MotDePasse")
    public String password;
    @Key("EstComptePro")
    public boolean isPro;
    @Key("NomSociete")
    public String companyName;
    @Key("Civilite")
    public String civility;
    @Key("Nom")
    public String surname;
    @Key("Prenom")
    public String firstName;
    @Key("Anniversaire")
    public String birthDate;
    @Key("NumeroCarteFid")
    public String fidNumber;
    @Key("AdresseLigne1")
    public String address;
    @Key("AdresseLigne2")
    public String address2;
    /**
     * Boxed Integer, unlike the other numeric fields, so it stays null when unset instead of
     * defaulting to 0.
     */
    @Key("IdCommune")
    public Integer cityId;
    @Key("NomVille")
    public String city;
    @Key("CodePostal")
    public int zipCode;
    @Key("EstAppartement")
    public boolean isFlat;
    @Key("AvecAscenseur")
    public boolean hasLift;
    @Key("Etage")
    public int addressFloor;
    @Key("Telephone")
    public String phoneNumber;
    @Key("Mobile")
    public String mobilePhoneNumber;
    @Key("VeutCarteFid")
    public boolean mWantFid;
    @Key("IdRc")
    public String mIdRC;

    public boolean emailpub;
    public boolean emailGroupement;
    public boolean sms;

    public String birthDateString;
    public String token;

    @Override
    public String toString()
    {
        // Every call to toString logs the summary through Logger.d as a side effect, so any string
        // conversion of this object also writes a log line.
        Logger.d(" Email " + email
                + " IdPdv " + pdvId
                + " MotDePasse ***"
                + " EstComptePro " + isPro
                + " NomSociete " + companyName
                + " Civilite " + civility
                + " Nom " + surname
                + " Prenom " + firstName
                + " Anniversaire " + birthDate
                + " NumeroCarteFid " + fidNumber
                + " AdresseLigne1 " + address
                + " AdresseLigne2 " + address2
                + " EstAppartement " + isFlat
                + " AvecAscenseur " + hasLift
                + " Etage " + addressFloor
                + " Telephone " + phoneNumber
                + " Mobile " + mobilePhoneNumber);

        // The password is masked as ***; cityId, city, zipCode, mWantFid, mIdRC and the
        // unannotated fields are left out of the text.
        return " Email " + email
                + " IdPdv " + pdvId
                + " MotDePasse ***"
                + " EstComptePro " + isPro
                + " NomSociete " + companyName
                + " Civilite " + civility
                + " Nom " + surname
                + " Prenom " + firstName
                + " Anniversaire " + birthDate
                + " NumeroCarteFid " + fidNumber
                + " AdresseLigne1 " + address
                + " AdresseLigne2 " + address2
                + " EstAppartement " + isFlat
                + " AvecAscenseur " + hasLift
                + " Etage " + addressFloor
                + " Telephone " + phoneNumber
                + " Mobile " + mobilePhoneNumber;
    }
}
