/*
 * Reads a calorie count from the value object of a JSON reading into an EEItem. Both overloads
 * give the same result because the flagged one delegates.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.EEItem;
import com.intel.context.item.Item;
import com.intel.context.item.itemcreator.IItemCreator;

public class EEISHCreator implements IItemCreator {

  @Override
  public EEItem create(String itemData) {
    // The parsed holder is stored in an instance field and overwritten on each call.
    internalItem = new Gson().fromJson(itemData, InternalItem.class);
    EEItem eeItem = new EEItem(internalItem.value.calorie);

    return eeItem;
  }

  static class InternalSubItem {
    /**
     * A JSON value without a calorie field leaves this at 0.
     */
    int calorie;

    private InternalSubItem() {}
  }

  static class InternalItem {
    InternalSubItem value;

    private InternalItem() {}
  }

  private InternalItem internalItem;

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return create(itemData);
  }

}
