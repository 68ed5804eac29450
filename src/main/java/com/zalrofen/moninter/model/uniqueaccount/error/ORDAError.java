/*
 * JSON-mapped ORDA result holding a status string, address and email codes, one AddressRC and a
 * list of AddressRC entries.
 */
package com.zalrofen.moninter.model.uniqueaccount.error;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class ORDAError implements Serializable
{
    @Key("statutOrda")
    public String mOrdaStatus;
    @Key("codeAdr")
    public String mCodeAddr;
    @Key("codeEmail")
    public String mCodeEmail;
    @Key("adresse")
    public AddressRC mAddress;
    @Key("adresses")
    public ArrayList<AddressRC> mAddressList;
}
