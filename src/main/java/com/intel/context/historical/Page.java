package com.intel.context.historical;

import android.content.Context;

import com.intel.common.PagingInfo;
import com.intel.context.Historical;
import com.intel.context.exception.InvalidRangeParameter;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.util.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page represents a page result. This result could have more than one page, so, it's provided a method "next" to see
 * the next page of result. In every page it's possible know the total pages and the items count (largely the total rows
 * queried).
 *
 */
public final class Page extends PagingInfo implements RowIterator, JsonSerializable {
    /**
     * Historical items.
     */
    private JSONArray items;

    private Context context;

    private QueryOption options;

    /**
     * Gets a list of items from the page query.
     * @return Generic Item.
     * @exception JSONException when a JSON error happens.
     */
    public final List<Item> getItems() throws JSONException {
        List<Item> list = new ArrayList<Item>();

        // Requires jsonToObject to have run first so that items is set. Each element is turned
        // back into a string for ItemHelper. List order follows the page, and an empty array gives
        // an empty list.
        for (int idx = 0; idx < items.length(); idx++) {
            JSONObject i = items.getJSONObject(idx);
            String itemStr = i.toString();
            Item item = ItemHelper.fromHistorical(itemStr);
            list.add(item);
        }

        return list;
    }

    /**
     * Sets the options of the page.
     * @param options The QueryOptions.
     */
    public final void setOptions(QueryOption options) {
        this.options = options;
    }

    /**
     * Sets context.
     * @param ctx Context.
     */
    public final void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    public final void jsonToObject(JSONObject jsonIn) throws JSONException {
        // Paging fields and items both sit under "data", and the superclass reads its fields from
        // that same object.
        JSONObject json = jsonIn.getJSONObject("data");
        super.jsonToObject(json);
        this.items = json.getJSONArray("items");
    }

    @Override
    public final void next() throws InvalidRangeParameter {
        // The next page is loaded through nextLink and replaces this page's contents in place.
        // currentPage only advances after the load and copy succeed, and any failure is rethrown
        // as InvalidRangeParameter.
        if (!hasNext()) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        try {
            Historical historical = new Historical(context);
            Page page = historical.getItem(nextLink);
            copyFrom(page);
            currentPage += 1;
        } catch (Exception e) {
            throw new InvalidRangeParameter("Error in next()", e);
        }
    }

    @Override
    public final void previous() throws InvalidRangeParameter {
        if (!hasPrevious()) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        // Same as next(), using previousLink, and currentPage drops by one only on success.
        try {
            Historical historical = new Historical(context);
            Page page = historical.getItem(previousLink);
            copyFrom(page);
            currentPage -= 1;
        } catch (Exception e) {
            throw new InvalidRangeParameter("Error in previous()", e);
        }
    }

    @Override
    public final void position(int page) throws InvalidRangeParameter {
        QueryOption options = this.options;

        // Page numbers start at 1.
        if (page == 0) {
            throw new InvalidRangeParameter("The page number must be greater than 0.");
        }

        // Needs setOptions and setContext to have been called.
        if (!hasPage(page) || options == null) {
            throw new InvalidRangeParameter("Invalid range parameter.");
        }

        try {
            // Offset of the first item of the requested page. With itemsPerPage 20 and page 3, the
            // offset is 40.
            options.setOffset(itemsPerPage * page - itemsPerPage);

            Historical historical = new Historical(context);
            Page loadPage = historical.getItem(options, null);
            copyFrom(loadPage);
            currentPage = page;
        } catch (Exception e) {
            throw new InvalidRangeParameter("Error in previous()", e);
        }
    }

    /**
     * Copies the content of the loadPage to the current page.
     * @param loadPage The loadPage, a Page, to be copied.
     */
    private void copyFrom(Page loadPage) {
        this.currentItemCount = loadPage.currentItemCount;
        this.totalItems = loadPage.totalItems;
        this.itemsPerPage = loadPage.itemsPerPage;
        this.nextLink = loadPage.nextLink;
        this.previousLink = loadPage.previousLink;
        this.items = loadPage.items;
    }
}
