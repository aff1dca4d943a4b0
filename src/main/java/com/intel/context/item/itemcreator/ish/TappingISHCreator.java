/*
 * Turns the value.stap code in a JSON reading into a TappingItem and returns null when no tap is
 * reported. The two-argument overload also returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TappingItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.tapping.TappingType;

public class TappingISHCreator implements IItemCreator {

  @Override
  public TappingItem create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // stap 0 is NONE, 1 is SINGLE_TAP and 2 is DOUBLE_TAP. Other values throw
    // ArrayIndexOutOfBoundsException.
    TappingType tt[] = {TappingType.NONE, TappingType.SINGLE_TAP, TappingType.DOUBLE_TAP};
    TappingType type = tt[element.value.stap];
    // For NONE, callers get null rather than an item, so they must null-check the result.
    if (type == TappingType.NONE) {
      return null;
    } else {
      TappingItem item = new TappingItem(type);

      return item;
    }
  }

  static class Data {
    static class Value {
      public int stap;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
