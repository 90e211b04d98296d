package com.dravenix.onecorporative.dto;

import java.io.Serializable;

/**
 * A news category (taxonomy term): the label shown to the user, the term guid and the id of the
 * term in the site's hidden taxonomy list.
 */
public class NewsCategoryDto implements Serializable {

    private String label;
    private String guid;
    private int wssId;

    public NewsCategoryDto(String label, String guid, int wssId) {
        this.label = label;
        this.guid = guid;
        this.wssId = wssId;
    }

    public String getLabel() {
        return label;
    }

    public String getGuid() {
        return guid;
    }
}
