package com.intel.context.sync.strategy.cache;

import com.intel.context.action.ActionException;
import com.intel.context.action.ResultListener;
import com.intel.context.historical.Page;

/**
 * Keeps the page, or the failure, of a historical request.
 */
public final class PageResultListener implements ResultListener {
    private Page page;
    private ActionException error;

    @Override
    public void onResult(Object result) {
        page = (Page) result;
    }

    @Override
    public void onFailure(ActionException e) {
        error = e;
    }

    public Page getPage() {
        return page;
    }

    /** @return The failure, or null if the request succeeded */
    public ActionException getError() {
        return error;
    }
}
