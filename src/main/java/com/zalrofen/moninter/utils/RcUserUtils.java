/*
 * Builds reduced User objects for specific requests by copying into a new User only the fields
 * each request needs. The source User is only read, never changed, and must not be null.
 */
package com.zalrofen.moninter.utils;

import com.zalrofen.moninter.model.User;

public class RcUserUtils {


    public static User CreateUserForFidAdd(User user) {

        User tempUser = new User();

        tempUser.setNumfid(user.getNumfid());
        tempUser.setLastName(user.getLastName());
        tempUser.setFirstName(user.getFirstName());
        tempUser.setId(user.getId());
        tempUser.setBirthDate(user.getBirthDate());
        tempUser.setPdvFid(user.getPdvFid());

        return tempUser;
    }


    /**
     * Sends an empty numfid or pdvFid only where the source has a value, so only fields that exist
     * are cleared; null source fields stay unset.
     */
    public static User CreateUserForSuppFidAdd(User user) {

        User tempUser = new User();
        if (user.getNumfid() != null)
            tempUser.setNumfid("");

        if (user.getPdvFid() != null)
            tempUser.setPdvFid("");
        tempUser.setId(user.getId());

        return tempUser;
    }

    public static User CreateUserForChangePdvPref(User user) {

        User tempUser = new User();
        tempUser.setId(user.getId());
        tempUser.setPdvPref(user.getPdvPref());
        return tempUser;
    }
}
