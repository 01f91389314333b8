/*
 * Paging metadata, with record counts and page numbers held as strings, not ints.
 */
package com.symetix.model;

/**
 * Pagination
 */
public class Pagination {
    public String totalNoRecords;
    public String pageNo;
    public String pageSize;
    public String maxPageNo;
}
