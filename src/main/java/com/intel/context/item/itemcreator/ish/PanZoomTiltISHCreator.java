/*
 * Copies the three integer deltas deltX, deltY and deltZ from the value object of a JSON reading
 * into a PanZoomTiltItem unchanged. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.PanZoomTiltItem;
import com.intel.context.item.itemcreator.IItemCreator;

public class PanZoomTiltISHCreator implements IItemCreator {

  @Override
  public PanZoomTiltItem create(String itemData) {

    Data element = new Gson().fromJson(itemData, Data.class);
    // Deltas missing from the JSON reach the item as 0.
    return new PanZoomTiltItem(element.value.deltX, element.value.deltY, element.value.deltZ);
  }

  static class Data {
    static class Value {
      public int deltX;
      public int deltY;
      public int deltZ;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
