/*
 * JSON-mapped error body pairing an ORDAError under "orda" with a list of RCErrorMess messages
 * under "err".
 */
package com.zalrofen.moninter.model.uniqueaccount.error;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.ArrayList;

public class RCError implements Serializable
{
    @Key("orda")
    public ORDAError orda;

    @Key("err")
    public ArrayList<RCErrorMess> error;
}
