/*
 * Turns a JSON reading shaped as {"value": {...}} into a UDGItem. If an enroll string is present,
 * it is looked up in a static table to get an EnrollCode. Otherwise a gesture string is parsed as
 * an integer to pick a match index. Gson fills the nested InternalItem and InternalSubItem holders
 * by field name, and the last parsed holder stays in an instance field between calls.
 */
package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

import java.util.TreeMap;

public class UDGCreator implements IItemCreator {

  @Override
  public UDGItem create(String itemData) {
    internalItem = new Gson().fromJson(itemData, InternalItem.class);
    // The enroll field is checked first, so a reading that carries both fields is treated as
    // enrollment.
    if (internalItem.value.dtwgs_enroll != null) {
      // A string that is not a key in the table yields a null EnrollCode, which is passed into the
      // item as is.
      EnrollCode e = sMapActDataToName.get(internalItem.value.dtwgs_enroll);
      return new UDGItem(Mode.ENROLL, null, e);
    } else if (internalItem.value.dtwgesture != null) {
      // A non-numeric gesture string makes parseInt throw NumberFormatException. Any number other
      // than 1 or 2, for example 0 or 3, gives Index.NONE.
      if (Integer.parseInt(internalItem.value.dtwgesture) == 1) {
        return new UDGItem(Mode.MATCH, Index.FIRST, null);
      } else if (Integer.parseInt(internalItem.value.dtwgesture) == 2) {
        return new UDGItem(Mode.MATCH, Index.SECOND, null);
      } else {
        return new UDGItem(Mode.MATCH, Index.NONE, null);
      }
    }
    // Reached when value holds neither field.
    return null;
  }

  private InternalItem internalItem;

  /**
   * Keys are the exact enroll strings from the JSON, and lookup is case-sensitive.
   */
  private static TreeMap<String, EnrollCode> sMapActDataToName = new TreeMap<>();
  static {
    sMapActDataToName.put("ready", EnrollCode.READY);
    sMapActDataToName.put("1", EnrollCode.STAGE1_SUCCEED);
    sMapActDataToName.put("2", EnrollCode.STAGE2_SUCCEED);
    sMapActDataToName.put("success", EnrollCode.ALL_SUCCEED);
    sMapActDataToName.put("fail", EnrollCode.FAILED);
    sMapActDataToName.put("unlike", EnrollCode.CONFUSED_UTTERLY_DIFFERENT);
    sMapActDataToName.put("small_force", EnrollCode.CONFUSED_WEAK_FORCE);
  }

  static class InternalSubItem {
    String dtwgs_enroll;
    String dtwgesture;

    private InternalSubItem() {}
  }

  static class InternalItem {
    InternalSubItem value;

    private InternalItem() {}
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }
}
