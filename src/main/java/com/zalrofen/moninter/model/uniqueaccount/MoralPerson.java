/*
 * JSON-mapped legal entity holding a SIREN, a business name and a type code, with two type codes
 * defined as constants.
 */
package com.zalrofen.moninter.model.uniqueaccount;

import com.google.api.client.util.Key;

public class MoralPerson
{
    public static final String TYPE_WORK_COUNCIL = "CE";
    public static final String TYPE_COMPANY = "SC";

    @Key("siren")
    public String mSiren;
    @Key("raisonSociale")
    public String mBusinessName;
    @Key("type")
    public String mType;
}
