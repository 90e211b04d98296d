/*
 * Paging, ordering and search criteria for a news query. Defaults are set at construction: page 0,
 * a page size read from the rows_per_page configuration property, descending publication order,
 * and a language name taken from the device locale.
 */
package com.dravenix.onecorporative.dto;

import com.dravenix.onecorporative.utils.ConfigUtils;

import java.util.Locale;

public class NewsFilterDto {
    private int page = 0;
    /**
     * Integer.valueOf throws NumberFormatException if the property value is not a whole number,
     * and construction then fails.
     */
    private int newsPerPage = Integer.valueOf(ConfigUtils.getProperty("rows_per_page"));
    private String datePublicationOrder = ORDER_DESC;
    private String categoryLabel;
    private String text;

    /**
     * Computed once when the filter is created, so later locale changes do not update it.
     */
    private String language = getLanguageSharepoint();

    public static final String ORDER_ASC = "asc";
    public static final String ORDER_DESC = "desc";

    public  int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getNewsPerPage() {
        return newsPerPage;
    }

    public void setNewsPerPage(int newsPerPage) {
        this.newsPerPage = newsPerPage;
    }

    public String getDatePublicationOrder() {
        return datePublicationOrder;
    }

    public void setDatePublicationOrder(String datePublicationOrder) {
        this.datePublicationOrder = datePublicationOrder;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Maps the two-letter language code of the default locale to a language name. The codes es, pt
     * and it have their own names, and any other code, such as fr, gives English.
     */
    private String getLanguageSharepoint() {
        String language;
        switch (Locale.getDefault().getLanguage()) {
            case "es" :
                language = "Spanish";
                break;
            case "pt" :
                language = "Portuguese";
                break;
            case "it" :
                language = "Italian";
                break;
            default:
                language = "English";
                break;
        }

        return language;
    }
}
