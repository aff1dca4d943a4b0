/*
 * Translates the single value.state code in a JSON reading into a TerminalContext that pairs a
 * Face with an Orientation. Each listed code sets one of the two and leaves the other unknown. The
 * two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.TerminalContext;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.item.terminalcontext.Face;
import com.intel.context.item.terminalcontext.Orientation;

public class TerminalContextISHCreator implements IItemCreator {

  @Override
  public TerminalContext create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    TerminalContext item;
    // States 0–3 set only the orientation: portrait up, landscape up, portrait down and landscape
    // down. States 4 and 5 set only the face, up or down respectively.
    switch (element.value.state) {
      case 0:
        item = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_UP);
        break;
      case 1:
        item = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_UP);
        break;
      case 2:
        item = new TerminalContext(Face.FACE_UNKNOWN, Orientation.PORTRAIT_DOWN);
        break;
      case 3:
        item = new TerminalContext(Face.FACE_UNKNOWN, Orientation.LANDSCAPE_DOWN);
        break;
      case 4:
        item = new TerminalContext(Face.FACE_UP, Orientation.ORIENTATION_UNKNOWN);
        break;
      case 5:
        item = new TerminalContext(Face.FACE_DOWN, Orientation.ORIENTATION_UNKNOWN);
        break;
      // State 6 and any unlisted value, such as 7 or -1, leave both face and orientation unknown,
      // so no state throws.
      case 6:
      default:
        item = new TerminalContext(Face.FACE_UNKNOWN, Orientation.ORIENTATION_UNKNOWN);
        break;
    }
    return item;
  }

  static class Data {
    static class Value {
      public int state;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
