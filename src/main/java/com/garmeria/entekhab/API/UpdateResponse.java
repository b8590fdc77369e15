/*
 * Carries a version string and a URL, readable only through the getters.
 */
package com.garmeria.entekhab.API;

public class UpdateResponse {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
