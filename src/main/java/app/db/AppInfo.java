/*
 * Holds an app entry's name, URL and image as plain strings for serialization, each written only
 * by its setter and read back unchanged by its getter.
 */
package app.db;

import java.io.Serializable;

public class AppInfo implements Serializable {
    /**
     * All three fields start as null, so a getter returns null until its setter runs.
     */
    String appName      = null;
    String appUrl       = null;
    String appImage     = null;

    public AppInfo() { }

    /**
     * No apps id field exists, so this setter keeps nothing.
     */
    public void setAppsId(Integer appsId) {

    }

    public String getAppImage() { return appImage; }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppName() {
        return appName;
    }


    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
