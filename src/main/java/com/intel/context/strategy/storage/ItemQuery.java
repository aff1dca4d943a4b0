package com.intel.context.strategy.storage;

import com.intel.context.item.ContextType;

import java.util.Date;
import java.util.List;

/**
 * Selection of stored items; unset fields select everything.
 */
public final class ItemQuery {
    private Date fromDate;
    private Date toDate;
    private Boolean pushed;
    private List<ContextType> contextTypes;
    private int limit;

    /** @param synced Selects the items pushed (true) or not yet pushed (false) */
    public void setSynced(boolean synced) {
        this.pushed = synced;
    }

    public Boolean isPushed() {
        return pushed;
    }

    /** @param date Selects items created at or after this date */
    public void setClientCreatedAfter(Date date) {
        this.fromDate = date;
    }

    /** @param date Selects items created at or before this date */
    public void setClientCreatedBefore(Date date) {
        this.toDate = date;
    }

    public void setToDate(Date date) {
        this.toDate = date;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    @SuppressWarnings("unchecked")
    public void setContextTypes(List contextTypes) {
        this.contextTypes = contextTypes;
    }

    public List<ContextType> getContextTypes() {
        return contextTypes;
    }

    /** @param limit Maximum number of items, 0 for all */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
