package com.intel.common;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.util.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging info model class.
 */
public class PagingInfo implements JsonSerializable {
    protected Integer currentItemCount;
    protected Integer totalItems;
    protected Integer itemsPerPage;
    protected String nextLink;
    protected String previousLink;
    private String pagingLinkTemplate;
    private String kind;
    protected int currentPage = 1;

    public PagingInfo() {
        
    }

    public PagingInfo(JSONObject json) throws JSONException {
        this.jsonToObject(json);
    }

    @Override
    public void jsonToObject(JSONObject json) throws JSONException {
        currentItemCount = AwareClientUtils.getInteger(json, "currentItemCount");
        totalItems = AwareClientUtils.getInteger(json, "totalItems");
        itemsPerPage = AwareClientUtils.getInteger(json, "itemsPerPage");
        nextLink = AwareClientUtils.getString(json, "nextLink");
        previousLink = AwareClientUtils.getString(json, "previousLink");
        pagingLinkTemplate = AwareClientUtils.getString(json, "pagingLinkTemplate");
        
        //Check possible null values
        itemsPerPage = (itemsPerPage == null) ? 0 : itemsPerPage;
        // A null count from the lookup becomes 0, so hasNext and hasPage can unbox these;
        // currentItemCount may still stay null.
        totalItems = (totalItems != null) ? totalItems : 0;
        // kind is only read when present, so otherwise an earlier value is kept.
        if (json.has("kind"))
            kind = json.getString("kind");
    }

    public JSONObject objectToJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so absent links or counts are left out of the
        // output.
        json.put("currentItemCount", currentItemCount);
        json.put("totalItems", totalItems);
        json.put("itemsPerPage", itemsPerPage);
        json.put("nextLink", nextLink);
        json.put("previousLink", previousLink);
        json.put("pagingLinkTemplate", pagingLinkTemplate);
        json.put("kind", kind);
        return json;
    }
    
    /**
     * Indicates if a next page exists, based on the total items and the
     * items per page.
     * @return true/false
     */
    public boolean hasNext(){
        // With 25 items, 10 per page and currentPage 2, 25 > 20 gives true; on page 3, 25 > 30
        // gives false.
        return totalItems > (currentPage * itemsPerPage) ? true:false;
    }
    
    /**
     * Indicates if a previous page exists (the current page is not the
     * first one).
     * @return true/false
     */
    public boolean hasPrevious(){
        return currentPage > 1 ? true:false;
    }
    
    /**
     * Check if the page has entries
     * @param page the page to check
     * @return true if the page exists, false otherwise
     */
    public boolean hasPage(int page){
        // A page exists when its first index, (page - 1) * itemsPerPage, is below totalItems: with
        // 25 items and 10 per page, page 3 starts at 20 and exists, page 4 starts at 30 and does
        // not. With itemsPerPage 0, every page exists once totalItems is above 0.
        return (page * itemsPerPage) - itemsPerPage < totalItems  ? true:false;
    }    
}
