/*
 * Turns the value.eartouch code in a JSON reading into an EarTouchItem through a three-entry
 * table. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.EarTouchItem;
import com.intel.context.item.Item;
import com.intel.context.item.eartouch.EarTouchType;
import com.intel.context.item.itemcreator.IItemCreator;

public class EarTouchISHCreator implements IItemCreator {

  @Override
  public EarTouchItem create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // Code 0 is NONE, 1 is EAR_TOUCH and 2 is EAR_TOUCH_BACK. Other codes throw
    // ArrayIndexOutOfBoundsException.
    EarTouchType et[] = {EarTouchType.NONE, EarTouchType.EAR_TOUCH, EarTouchType.EAR_TOUCH_BACK};
    EarTouchItem earTouchItem = new EarTouchItem(et[element.value.eartouch]);

    return earTouchItem;
  }

  static class Data {
    static class Value {
      public int eartouch;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
