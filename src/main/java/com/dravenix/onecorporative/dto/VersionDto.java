package com.dravenix.onecorporative.dto;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One item of the versions list: the published app version and the URL to download it from.
 */
public class VersionDto {

    private String version;
    private String url;

    /**
     * A missing or JSON null field gives "". The Url field may come as plain text or as a
     * hyperlink value ({"Url": ..., "Description": ...}); the link's Url is taken then.
     */
    public VersionDto(JsonObject item) {
        this.version = asText(item.get("VersionApp"));
        JsonElement urlElement = item.get("Url");
        if (urlElement != null && urlElement.isJsonObject()) {
            urlElement = urlElement.getAsJsonObject().get("Url");
        }
        this.url = asText(urlElement);
    }

    private static String asText(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return "";
        }
        return element.getAsString().trim();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
