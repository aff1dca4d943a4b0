/*
 * Decodes a packed flick code from a JSON reading into a FlickItem built from two FlickType
 * values, one for each four-bit field. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.FlickItem;
import com.intel.context.item.Item;
import com.intel.context.item.flick.FlickType;
import com.intel.context.item.itemcreator.IItemCreator;

public class FlickISHCreator implements IItemCreator {

  @Override
  public FlickItem create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // Each nibble indexes this table, from 0 for NO_FLICK through 10 for VERTICAL_TWICE. A nibble
    // of 11–15 throws ArrayIndexOutOfBoundsException.
    FlickType ft[] = {FlickType.NO_FLICK, FlickType.LEFT_FLICK, FlickType.RIGHT_FLICK,
        FlickType.UP_FLICK, FlickType.DOWN_FLICK, FlickType.LEFT_FLICK_TWICE,
        FlickType.RIGHT_FLICK_TWICE, FlickType.HORIZONTAL_FLICK, FlickType.HORIZONTAL_TWICE,
        FlickType.VERTICAL_FLICK, FlickType.VERTICAL_TWICE};
    // The low nibble gives the first type and the next nibble gives the second. For example, flick
    // 0x21 (33) gives ft[1], LEFT_FLICK, and ft[2], RIGHT_FLICK. Bits above the low eight are
    // ignored.
    FlickItem global = new FlickItem(ft[element.value.flick & 0x0f],
        ft[(element.value.flick & 0xf0) >> 4]);

    return global;
  }

  static class Data {
    static class Value {
      public int flick;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
