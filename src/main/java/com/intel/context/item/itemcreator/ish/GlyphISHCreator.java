/*
 * Maps the value.prox_gesture code in a JSON reading to a GlyphItem through a table of digits and
 * letters. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.Item;
import com.intel.context.item.glyph.GlyphType;
import com.intel.context.item.itemcreator.IItemCreator;

public class GlyphISHCreator implements IItemCreator {

  @Override
  public GlyphItem create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // Code 0 is NONE and 1–9 are the digits one to nine. Code 10 is NUMBER_ZERO, and 11–16 are
    // LETTER_A to LETTER_F. Codes outside 0–16 throw ArrayIndexOutOfBoundsException.
    GlyphType gt[] = {GlyphType.NONE, GlyphType.NUMBER_ONE, GlyphType.NUMBER_TWO,
        GlyphType.NUMBER_THREE, GlyphType.NUMBER_FOUR, GlyphType.NUMBER_FIVE, GlyphType.NUMBER_SIX,
        GlyphType.NUMBER_SEVEN, GlyphType.NUMBER_EIGHT, GlyphType.NUMBER_NINE,
        GlyphType.NUMBER_ZERO, GlyphType.LETTER_A, GlyphType.LETTER_B, GlyphType.LETTER_C,
        GlyphType.LETTER_D, GlyphType.LETTER_E, GlyphType.LETTER_F};
    GlyphItem glyphItem = new GlyphItem(gt[element.value.prox_gesture]);

    return glyphItem;
  }

  static class Data {
    static class Value {
      public int prox_gesture;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
