package com.dravenix.onecorporative.dto;

import com.google.gson.JsonObject;

/**
 * One item of the versions list: the published app version and the URL to download it from.
 */
public class VersionDto {

    private String version;
    private String url;

    public VersionDto(JsonObject item) {
        this.version = item.get("VersionApp").getAsString();
        this.url = item.get("Url").getAsString();
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
