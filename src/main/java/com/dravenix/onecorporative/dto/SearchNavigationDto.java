package com.dravenix.onecorporative.dto;

/**
 * Paging positions of one page of the news query: the PagingInfo that produced the previous page,
 * the one that produced this page (null for the first page) and the one that gives the next page.
 */
public class SearchNavigationDto {

    private String previous;
    private String actual;
    private String next;

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }
}
