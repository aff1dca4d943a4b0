/*
 * Converts the value.pos code in a JSON reading into a DevicePositionItem by indexing a fixed
 * table of positions. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.DevicePositionItem;
import com.intel.context.item.deviceposition.DevicePositionType;
import com.intel.context.item.itemcreator.IItemCreator;

public class DevicePositionISHCreator implements IItemCreator {

  @Override
  public DevicePositionItem create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // pos 0 is UNCHANGED, 1 ON_DESK, 2 IN_HAND, 3 BAG_MOTION, 4 BAG_STATIC and 5 UNKNOWN. Any
    // other value throws ArrayIndexOutOfBoundsException.
    DevicePositionType dt[] = {DevicePositionType.UNCHANGED, DevicePositionType.ON_DESK,
        DevicePositionType.IN_HAND, DevicePositionType.BAG_MOTION, DevicePositionType.BAG_STATIC,
        DevicePositionType.UNKNOWN};
    DevicePositionItem item = new DevicePositionItem(dt[element.value.pos]);
    return item;
  }

  static class Data {
    static class Value {
      public int pos;
    }

    public Value value;
  }

  @Override
  public DevicePositionItem create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
