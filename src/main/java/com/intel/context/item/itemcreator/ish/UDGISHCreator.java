/*
 * Parses a JSON reading shaped as {"value": {...}} into a UDGItem. The item is either an
 * enrollment step from the dtwgs_enroll string or a match index from the dtwgesture string. Gson
 * fills the nested holder classes by field name, and the holder is kept in an instance field that
 * each call overwrites. Unlike the table lookup in UDGCreator, enroll strings are compared in an
 * if-chain that also accepts ignore.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.UDGItem;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.option.udg.EnrollCode;
import com.intel.context.option.udg.Index;
import com.intel.context.option.udg.Mode;

public class UDGISHCreator implements IItemCreator {

  @Override
  public UDGItem create(String itemData) {
    internalItem = new Gson().fromJson(itemData, InternalItem.class);
    // Enrollment is checked first, so a reading with both fields is treated as enrollment. An
    // enroll string that matches none of the branches skips the gesture check and reaches the
    // final return null.
    if (internalItem.value.dtwgs_enroll != null) {
      String dtwgsEnroll = internalItem.value.dtwgs_enroll;
      // Comparisons are exact and case-sensitive, so, for example, Ready matches nothing.
      if (dtwgsEnroll.equals("ready")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.READY);
      } else if (dtwgsEnroll.equals("1")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE1_SUCCEED);
      } else if (dtwgsEnroll.equals("2")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.STAGE2_SUCCEED);
      } else if (dtwgsEnroll.equals("success")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.ALL_SUCCEED);
      } else if (dtwgsEnroll.equals("fail")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.FAILED);
      } else if (dtwgsEnroll.equals("ignore")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.IGNORED);
      } else if (dtwgsEnroll.equals("unlike")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_UTTERLY_DIFFERENT);
      } else if (dtwgsEnroll.equals("small_force")) {
        return new UDGItem(Mode.ENROLL, null, EnrollCode.CONFUSED_WEAK_FORCE);
      }
    } else if (internalItem.value.dtwgesture != null) {
      // A non-numeric string throws NumberFormatException. 1 gives FIRST, 2 gives SECOND and any
      // other number gives NONE.
      if (Integer.parseInt(internalItem.value.dtwgesture) == 1) {
        return new UDGItem(Mode.MATCH, Index.FIRST, null);
      } else if (Integer.parseInt(internalItem.value.dtwgesture) == 2) {
        return new UDGItem(Mode.MATCH, Index.SECOND, null);
      } else {
        return new UDGItem(Mode.MATCH, Index.NONE, null);
      }
    }
    // Reached when value has neither field, or when it has an unmatched enroll string.
    return null;
  }

  private InternalItem internalItem;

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
