/*
 * Converts the value.typeclass code in a JSON reading into an InstantActivityItem through a
 * switch. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.InstantActivityItem;
import com.intel.context.item.Item;
import com.intel.context.item.instantactivity.InstantActivityType;
import com.intel.context.item.itemcreator.IItemCreator;

public class InstantActivityISHCreator implements IItemCreator {

  @Override
  public InstantActivityItem create(String itemData) {
    Data cd = new Gson().fromJson(itemData, Data.class);
    // Preset so that codes the switch does not list, such as 5 or -1, fall through to default and
    // still produce an UNKNOWN item.
    InstantActivityType type = InstantActivityType.UNKNOWN;
    // Codes 0–4 map to UNKNOWN, WALKING, RUNNING, JUMPING and SEDENTARY. Unlike the table-based
    // creators, no code throws here.
    switch (cd.value.typeclass) {
      case 0:
        type = InstantActivityType.UNKNOWN;
        break;
      case 1:
        type = InstantActivityType.WALKING;
        break;
      case 2:
        type = InstantActivityType.RUNNING;
        break;
      case 3:
        type = InstantActivityType.JUMPING;
        break;
      case 4:
        type = InstantActivityType.SEDENTARY;
        break;
      default:
        break;
    }
    
    return new InstantActivityItem(type);
  }

  static class Data {
    static class Value {
      public int typeclass;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
