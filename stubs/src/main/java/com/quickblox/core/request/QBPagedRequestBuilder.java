// Stand-in for the SDK core's paged request builder; page counts from 1.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
    private final int page;
    private final int perPage;

    public QBPagedRequestBuilder(int page, int perPage) {
        this.page = page;
        this.perPage = perPage;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
