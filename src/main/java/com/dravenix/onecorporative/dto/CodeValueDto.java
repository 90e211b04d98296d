package com.dravenix.onecorporative.dto;

import android.content.res.Resources;

import com.google.gson.JsonObject;

/**
 * One list of the payroll site: the list id (code), its title (type, a year such as "2024" for the
 * payroll lists) and the text the year spinner shows (value, the title itself).
 */
public class CodeValueDto {

    private String code;
    private String type;

    public CodeValueDto(JsonObject list, Resources resources) {
        this.code = list.get("Id").getAsString();
        this.type = list.get("Title").getAsString();
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return type;
    }
}
