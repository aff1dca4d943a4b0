package com.intel.context.action.executor;

import com.intel.context.historical.QueryOption;

/**
 * Request for a page of historical data: either the id (link) of a page already known, or the
 * query options of a new query. Handled by {@link HistoricalStatesExecutor}.
 */
public final class HistoricalRequest {

    private QueryOption queryOption;
    private String pageId;

    public QueryOption getQueryOption() {
        return queryOption;
    }

    public void setQueryOption(QueryOption queryOption) {
        this.queryOption = queryOption;
    }

    /**
     * @return the link of the page to load, or null to run the query options
     */
    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
