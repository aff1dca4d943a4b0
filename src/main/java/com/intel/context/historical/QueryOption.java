/*
 * Mutable set of historical query options filled through setters; every field starts null, and a
 * null option is left out of the query. Setters store the lists and filter by reference, so
 * changing a list after passing it in also changes this query.
 */
package com.intel.context.historical;

import com.intel.context.historical.filter.FilterQuery;
import com.intel.context.item.ContextType;

import java.util.List;

/**
 * Options of a historical query. Unset (null) options are not sent. Times are written as
 * {@code yyyy-MM-dd'T'HH:mm:ss} in GMT.
 */
public class QueryOption {
    private List<String> ids;
    private List<ContextType> contextTypes;
    /**
     * Owners and providers are single strings, unlike ids and context types, which are lists.
     */
    private String owners;
    private String providers;
    /**
     * Time bounds are kept as plain strings, so nothing here checks that they follow the expected
     * format.
     */
    private String clientCreatedTimeBefore;
    private String clientCreatedTimeAfter;
    private String serverCreatedTimeBefore;
    private String serverCreatedTimeAfter;
    private String serverModifiedTimeBefore;
    private String serverModifiedTimeAfter;
    private FilterQuery filter;
    private String fields;
    /**
     * Integer rather than int so that null can mean the value is unset, which 0 could not express.
     */
    private Integer limit;
    private Integer offset;
    private String orderby;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<ContextType> getContextTypes() {
        return contextTypes;
    }

    public void setContextTypes(List<ContextType> contextTypes) {
        this.contextTypes = contextTypes;
    }

    public String getOwners() {
        return owners;
    }

    public void setOwners(String owners) {
        this.owners = owners;
    }

    public String getProviders() {
        return providers;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public String getClientCreatedTimeBefore() {
        return clientCreatedTimeBefore;
    }

    public void setClientCreatedTimeBefore(String time) {
        this.clientCreatedTimeBefore = time;
    }

    public String getClientCreatedTimeAfter() {
        return clientCreatedTimeAfter;
    }

    public void setClientCreatedTimeAfter(String time) {
        this.clientCreatedTimeAfter = time;
    }

    public String getServerCreatedTimeBefore() {
        return serverCreatedTimeBefore;
    }

    public void setServerCreatedTimeBefore(String time) {
        this.serverCreatedTimeBefore = time;
    }

    public String getServerCreatedTimeAfter() {
        return serverCreatedTimeAfter;
    }

    public void setServerCreatedTimeAfter(String time) {
        this.serverCreatedTimeAfter = time;
    }

    public String getServerModifiedTimeBefore() {
        return serverModifiedTimeBefore;
    }

    public void setServerModifiedTimeBefore(String time) {
        this.serverModifiedTimeBefore = time;
    }

    public String getServerModifiedTimeAfter() {
        return serverModifiedTimeAfter;
    }

    public void setServerModifiedTimeAfter(String time) {
        this.serverModifiedTimeAfter = time;
    }

    public FilterQuery getFilter() {
        return filter;
    }

    public void setFilter(FilterQuery filter) {
        this.filter = filter;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return offset;
    }

    /**
     * Takes a primitive int, so this setter can never put offset back to null; passing 5 stores
     * the boxed Integer 5.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}
