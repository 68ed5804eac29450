/*
 * Turns server error responses into small integer error types, and builds outgoing User payloads
 * and address strings. RCMainErrorManagement reads only the first message of an RCError and maps
 * its code to one of the ERROR_TYPE_ constants. createRegisterForValidation copies into a fresh
 * User only the fields that belong to the requested VALIDATION_ or MODIFICATION_ type, so callers
 * send a partial object. concateneAddress and createline2 join address parts into display strings
 * with comma separators and skip optional parts that are null or empty. All methods are static and
 * keep no state.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.uniqueaccount.error.RCError;
import com.zalrofen.moninter.model.uniqueaccount.error.RCErrorMess;

public class RChelper {


    /**
     * Result values of RCMainErrorManagement; ERROR_TYPE_UNKNOWN is the fallback whenever there is
     * no first message or its code matches none of the known ones.
     */
    public static final int ERROR_TYPE_UNKNOWN = 1;
    public static final int ERROR_TYPE_PASSWORD_FORMAT = 2;
    public static final int ERROR_TYPE_INACTIVE_ACCOUNT = 3;
    public static final int ERROR_TYPE_UNIQUE_EMAIL = 4;
    public static final int ERROR_TYPE_EMAIL_FORMAT = 5;
    public static final int ERROR_TYPE_SIREN = 6;
    public static final int ERROR_TYPE_ADDRESS_ERROR = 7;
    public static final int ERROR_TYPE_MINOR = 8;
    public static final int ERROR_TYPE_FID_SYNCH = 9;
    public static final int ERROR_TYPE_FID = 10;
    public static final int ERROR_TYPE_DATE_ORDA = 11;


    /**
     * Selector values for createRegisterForValidation; the VALIDATION_ values (1 to 4) and
     * MODIFICATION_ values (5 to 8) never overlap, so a single int picks the field groups to copy.
     */
    public static final int VALIDATION_TYPE_EMAIL = 1;
    public static final int VALIDATION_TYPE_CIVILITY = 2;
    public static final int VALIDATION_TYPE_ADDRESS = 3;
    public static final int VALIDATION_ALL = 4;

    public static final int MODIFICATION_TYPE_PERSO = 5;
    public static final int MODIFICATION_TYPE_PERSO_FID = 6;
    public static final int MODIFICATION_TYPE_PWD = 7;
    public static final int MODIFICATION_EMAIL = 8;

    /**
     * Returns ERROR_TYPE_UNKNOWN for a null error, a null or empty list, or a null first message;
     * only element 0 is examined, so later messages never change the result.
     */
    public static int RCMainErrorManagement(RCError rcError) {


        int errorType = ERROR_TYPE_UNKNOWN;
        if (rcError != null && rcError.error != null && rcError.error.size() > 0) {

            RCErrorMess errorMessage = rcError.error.get(0);

            if (errorMessage != null) {

                // mCode must be non-null, because equals is called on it; the comparison is exact
                // and case-sensitive.
                if (errorMessage.mCode.equals("erreur.password.format")) {
                    errorType = ERROR_TYPE_PASSWORD_FORMAT;
                } else if (errorMessage.mCode.equals("erreur.compte.inactif")) {
                    errorType = ERROR_TYPE_INACTIVE_ACCOUNT;
                } else if (errorMessage.mCode.equals("erreur.email.unique")) {
                    errorType = ERROR_TYPE_UNIQUE_EMAIL;
                } else if (errorMessage.mCode.equals("erreur.email.format")) {
                    errorType = ERROR_TYPE_EMAIL_FORMAT;
                } else if (errorMessage.mCode.equals("erreur.siren.format")) {
                    errorType = ERROR_TYPE_SIREN;
                } else if (errorMessage.mCode.equals("erreur.age.mineur.valide")) {
                    errorType = ERROR_TYPE_MINOR;
                } else if (errorMessage.mCode.equals("erreur.adresse.invalide") || errorMessage.mCode.equals("erreur.adresse.introuvable")) {
                    errorType = ERROR_TYPE_ADDRESS_ERROR;
                } else if (errorMessage.mCode.equals("erreur.tuple.champ.obligatoire") || errorMessage.mCode.equals("erreur.carteFid.validite")) {
                    errorType = ERROR_TYPE_FID;
                } else if (errorMessage.mCode.equals("erreur.synchro.compte.inactif.impossible") || errorMessage.mCode.equals("erreur.synchro.compte.actif.impossible")) {
                    errorType = ERROR_TYPE_FID_SYNCH;
                } else if (errorMessage.mCode.equals("erreur.date.valide.passee")) {
                    errorType = ERROR_TYPE_DATE_ORDA;
                } else {
                    // unknown error code, only logged
                    Logger.e("Error RC type : " + errorMessage.mCode);
                }
            }
        }
        return errorType;
    }


    /**
     * Builds one line in the order address3, address4, address2, address1, then zip code, city and
     * country; for example ("A", "", "3", "4", "75000", "Paris", "FR") gives "3 4, A, 75000,
     * Paris, FR".
     */
    public static String concateneAddress(String address1, String address2, String address3, String address4, String zipCode, String city, String country) {

        // address3 is not checked, and zipCode, city and country are appended unchecked too;
        // string concatenation turns a null among them into the text "null".
        String editTextString = address3;

        // address4 is joined with a space, while address2 and address1 are joined with a comma.
        if (address4 != null && !address4.isEmpty())
            editTextString = editTextString + " " + address4;

        if (address2 != null && !address2.isEmpty())
            editTextString = editTextString + ", " + address2;

        if (address1 != null && !address1.isEmpty())
            editTextString = editTextString + ", " + address1;

        editTextString = editTextString + ", " + zipCode + ", " + city + ", " + country;

        return editTextString;
    }

    /**
     * Returns a new User that holds only the fields of the selected group, with everything else
     * left at User's defaults. MODIFICATION_TYPE_PWD and MODIFICATION_EMAIL copy a single field
     * and skip every other group. Any other value can match several groups, and VALIDATION_ALL
     * matches all of them. An unrecognised type yields an empty User.
     */
    public static User createRegisterForValidation(User newRegister, int validationType) {

        User registerToSend = new User();

        if (validationType == MODIFICATION_TYPE_PWD)
            registerToSend.setPassword(newRegister.getPassword());
        else if (validationType == MODIFICATION_EMAIL)
            registerToSend.setEmail(newRegister.getEmail());
        else {
            if (validationType == VALIDATION_TYPE_EMAIL || validationType == VALIDATION_ALL) {
                registerToSend.setEmail(newRegister.getEmail());
                registerToSend.setPassword(newRegister.getPassword());
            }

            // The two MODIFICATION_TYPE_PERSO types reach this identity block and no other group.
            if (validationType == VALIDATION_TYPE_CIVILITY || validationType == VALIDATION_ALL ||
                    validationType == MODIFICATION_TYPE_PERSO || validationType == MODIFICATION_TYPE_PERSO_FID) {
                registerToSend.setCivility(String.valueOf(newRegister.getCivility()));
                registerToSend.setFirstName(newRegister.getFirstName());
                registerToSend.setLastName(newRegister.getLastName());
                registerToSend.setAccountType(newRegister.getAccountType());
                // 0: physical person, 1: moral person
                if (newRegister.getAccountType() == 0) {
                    // For account type 0, the validation types send mCGUs, numfid and id,
                    // MODIFICATION_TYPE_PERSO_FID sends an empty numfid, and
                    // MODIFICATION_TYPE_PERSO sends none of them; an account type other than 0 or
                    // 1 gets only the four identity fields set above.
                    if (validationType != MODIFICATION_TYPE_PERSO && validationType != MODIFICATION_TYPE_PERSO_FID) {
                        registerToSend.mCGUs = newRegister.mCGUs;
                        registerToSend.setNumfid(newRegister.getNumfid());
                        registerToSend.setId(newRegister.getId());
                    } else if (validationType == MODIFICATION_TYPE_PERSO_FID)
                        registerToSend.setNumfid("");
                    // The PERSO modifications carry the email along with the identity fields;
                    // VALIDATION_TYPE_CIVILITY alone does not.
                    if (validationType == MODIFICATION_TYPE_PERSO || validationType == MODIFICATION_TYPE_PERSO_FID) {
                        registerToSend.setEmail(newRegister.getEmail());
                    }
                    registerToSend.setBirthDate(newRegister.getBirthDate());
                } else if (newRegister.getAccountType() == 1) {
                    registerToSend.mMoralPerson = newRegister.mMoralPerson;
                }
            }
            if (validationType == VALIDATION_TYPE_ADDRESS || validationType == VALIDATION_ALL) {
                registerToSend.setMobileNumber(newRegister.getMobileNumber());
                registerToSend.setPhoneNumber(newRegister.getPhoneNumber());

                // When mIdAddrOrda is set, only that id and the country represent the address, and
                // the text lines, postal code and city are left out.
                if (newRegister.mIdAddrOrda != null && !newRegister.mIdAddrOrda.isEmpty()) {
                    registerToSend.mIdAddrOrda = newRegister.mIdAddrOrda;
                    registerToSend.setCountry(newRegister.getCountry());
                } else {
                    registerToSend.mAddress = newRegister.mAddress;
                    registerToSend.mAddress3 = newRegister.mAddress3;
                    registerToSend.mAddress2 = newRegister.mAddress2;
                    registerToSend.mAddress = newRegister.mAddress;
                    registerToSend.mAddress4 = newRegister.mAddress4;
                    registerToSend.setPostal(newRegister.getPostal());
                    registerToSend.setCity(newRegister.getCity());
                    registerToSend.setCountry(newRegister.getCountry());
                    registerToSend.mStatusAddrOrda = newRegister.mStatusAddrOrda;
                    registerToSend.maddrDateOrda = newRegister.maddrDateOrda;
                }
            }

            // Store, contact-status and optin fields are sent only for a full validation.
            if (validationType == VALIDATION_ALL) {

                registerToSend.setPdvPref(newRegister.getPdvPref());
                registerToSend.setPdvDrv(newRegister.getPdvDrv());
                registerToSend.mPdvDriveId = newRegister.mPdvDriveId;
                registerToSend.mStatusEmailOrda = newRegister.mStatusEmailOrda;
                registerToSend.mDateEmailOrda = newRegister.mDateEmailOrda;
                registerToSend.setOptins(newRegister.getOptins());
                // The boolean becomes the string "true" or "false" by concatenation.
                registerToSend.mWantFid = "" + newRegister.isCreateFid();

            }
        }
        return registerToSend;
    }

    /**
     * Joins line3, line2 and line4 in that order with ", " and skips null or empty parts; for
     * example (null-safe) ("B", null, "D") gives "B, D", and all empty gives "".
     */
    public static String createline2(String line2, String line3, String line4) {

        String listeResult = "";

        if (line3 != null && !line3.isEmpty())
            listeResult = listeResult + line3;

        if (line2 != null && !line2.isEmpty()) {
            // A separator is added only when text already precedes it, so the result never starts
            // with a comma or doubles one.
            if (!listeResult.isEmpty())
                listeResult = listeResult + ", ";
            listeResult = listeResult + line2;
        }
        if (line4 != null && !line4.isEmpty()) {
            if (!listeResult.isEmpty())
                listeResult = listeResult + ", ";
            listeResult = listeResult + line4;
        }
        return listeResult;
    }

}
