/*
 * Holds app version information mapped through @Key: the latest and current app version strings, a
 * store link, a message, a web services value and an int status. The status is meant to be
 * compared with the two constants below.
 */
package com.zalrofen.moninter.model;

import com.google.api.client.util.Key;

public class Version {

    /**
     * Values for statutApp: 1 marks an optional update and 0 a mandatory one.
     */
    public static final int STATUS_UPDATE_OPTIONNAL = 1;
    public static final int STATUS_UPDATE_MANDATORY = 0;

    @Key("lastVersionApp")
    private String lastVersionApp;

    @Key("urlAppStore")
    private String urlAppStore;

    @Key("messageApp")
    private String messageApp;

    @Key("webServices")
    private String webServices;

    @Key("versionApp")
    private String versionApp;


    /**
     * An int that is never set stays 0, which equals STATUS_UPDATE_MANDATORY.
     */
    @Key("statutApp")
    private int statutApp;


    public String getLastVersionApp() {
        return lastVersionApp;
    }

    public void setLastVersionApp(String lastVersionApp) {
        this.lastVersionApp = lastVersionApp;
    }

    public String getUrlAppStore() {
        return urlAppStore;

    }

    public void setUrlAppStore(String urlAppStore) {
        this.urlAppStore = urlAppStore;
    }

    public String getMessageApp() {
        return messageApp;
    }

    public void setMessageApp(String messageApp) {
        this.messageApp = messageApp;
    }

    public String getWebServices() {
        return webServices;
    }

    public void setWebServices(String webServices) {
        this.webServices = webServices;
    }

    public String getVersionApp() {
        return versionApp;
    }

    public void setVersionApp(String versionApp) {
        this.versionApp = versionApp;
    }

    public int getStatutApp() {
        return statutApp;
    }

    public void setStatutApp(int statutApp) {
        this.statutApp = statutApp;
    }
}
