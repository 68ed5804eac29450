/*
 * Serializable payload pairing a Register under JSON key "ecom" with a User under key "rc", mapped
 * through @Key annotations.
 */
package com.zalrofen.moninter.model.uniqueaccount;

import com.google.api.client.util.Key;
import com.zalrofen.moninter.model.User;
import com.zalrofen.moninter.model.createaccount.Register;

import java.io.Serializable;

public class RegisterRequalif implements Serializable
{
    @Key("ecom")
    public Register mClientEcom;
    @Key("rc")
    public User mClientRC;
}
