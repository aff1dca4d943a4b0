/*
 * Builds a LiftItem from two independent codes in a JSON reading, look and vertical, each mapped
 * through its own table. A reading with neither set yields null, and so does the two-argument
 * overload.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.LiftItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.lift.LiftType;

public class LiftISHCreator implements IItemCreator {

  @Override
  public LiftItem create(String itemData) {
    Data element;
    element = new Gson().fromJson(itemData, Data.class);
    LiftType lt[] = {LiftType.NONE, LiftType.LOOK};
    LiftType vt[] = {LiftType.NONE, LiftType.VERTICAL, LiftType.NON_VERTICAL};
    // look must be 0 or 1, and vertical must be 0–2. Larger values throw
    // ArrayIndexOutOfBoundsException.
    LiftType type1 = lt[element.value.look];
    LiftType type2 = vt[element.value.vertical];
    // Only look 0 together with vertical 0 returns null. For example, look 0 with vertical 1 still
    // gives an item of NONE and VERTICAL.
    if ((type1 == LiftType.NONE) && (type2 == LiftType.NONE)) {
      return null;
    } else {
      return new LiftItem(type1, type2);
    }
  }

  static class Data {
    static class Value {
      public int look;
      public int vertical;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
