// Stand-in for the QuickBlox SDK: paging and sorting of a list request.
package com.quickblox.core.request;

public class QBRequestGetBuilder {

    private int skip;
    private int limit;
    private String sortDescField;

    public QBRequestGetBuilder setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public QBRequestGetBuilder sortDesc(String field) {
        this.sortDescField = field;
        return this;
    }

    public int getSkip() {
        return skip;
    }

    /**
     * 0 means no limit.
     */
    public int getLimit() {
        return limit;
    }

    public String getSortDescField() {
        return sortDescField;
    }
}
