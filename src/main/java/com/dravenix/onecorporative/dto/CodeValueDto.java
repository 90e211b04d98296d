package com.dravenix.onecorporative.dto;

import android.content.res.Resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One list of the payroll site: the list id (code), its title (type, a year such as "2024" for the
 * payroll lists) and the text the year spinner shows (value).
 */
public class CodeValueDto {

    private String code;
    private String type;
    private String value;

    /**
     * A missing or JSON null Id or Title gives "". The resources are taken for symmetry with the
     * other list DTOs; the shown value is the list title itself.
     */
    public CodeValueDto(JsonObject list, Resources resources) {
        this.code = asText(list.get("Id"));
        this.type = asText(list.get("Title"));
        this.value = this.type;
    }

    private static String asText(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return "";
        }
        return element.getAsString().trim();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** The shown value, so an adapter that falls back to toString shows the year. */
    @Override
    public String toString() {
        return value;
    }
}
