/*
 * Fixes at compile time which environment each backend is reached on, and renders that choice as
 * text. Each server constant points at one ServerState value, so moving a server to another
 * environment means changing its single line. Every constant here is SERVER_PROD.
 */
package com.zalrofen.moninter;

/**
 * Which environment each server is called on. URLBuilder turns these into host names.
 */
public final class Config {

    public enum ServerState {
        SERVER_DEV, SERVER_PREPROD, SERVER_REC, SERVER_PROD, SERVER_PIG, SERVER_UAT, SERVER_TST_2, SERVER_RCU
    }

    public static final ServerState SERVER_LDC = ServerState.SERVER_PROD;
    public static final ServerState SERVER_RC = ServerState.SERVER_PROD;
    public static final ServerState SERVER_FID = ServerState.SERVER_PROD;
    public static final ServerState SERVER_PDV = ServerState.SERVER_PROD;
    public static final ServerState SERVER_BOOM = ServerState.SERVER_PROD;
    public static final ServerState SERVER_CATALINA = ServerState.SERVER_PROD;
    public static final ServerState SERVER_CGU_FID = ServerState.SERVER_PROD;
    public static final ServerState SERVER_RESP_FID = ServerState.SERVER_PROD;

    private Config() {
    }

    /**
     * One line per server, shown from the About screen.
     */
    public static String getAllServersState() {
        // Each line is a label followed by the enum's name, since string concatenation calls
        // toString on the enum. With the values above, the first line reads "LDC : SERVER_PROD".
        // Lines are joined by \n, with no trailing newline.
        return "LDC : " + SERVER_LDC
                + "\nRC : " + SERVER_RC
                + "\nFID : " + SERVER_FID
                + "\nPDV : " + SERVER_PDV
                + "\nBOOM : " + SERVER_BOOM
                + "\nCATALINA : " + SERVER_CATALINA
                + "\nCGU FID : " + SERVER_CGU_FID
                + "\nRESP FID : " + SERVER_RESP_FID;
    }
}
