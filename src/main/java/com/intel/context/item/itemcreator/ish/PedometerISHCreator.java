/*
 * Turns a JSON step reading into a Pedometer through a shared PedometerItemFactory, stamped with
 * the time of parsing. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.Item;
import com.intel.context.item.Pedometer;
import com.intel.context.item.itemcreator.IItemCreator;
import com.intel.context.provider.device.pedometer.factory.PedometerItemFactory;

import java.util.Date;

public class PedometerISHCreator implements IItemCreator {
  /**
   * Static, so one factory serves every instance of this creator.
   */
  private static final PedometerItemFactory sPedoItemFac = new PedometerItemFactory();

  @Override
  public Pedometer create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // The timestamp is the moment create runs, not a time taken from the reading. Only step_count
    // is passed to the factory.
    Pedometer item = sPedoItemFac.createItem(new Date(), element.value.step_count);

    return item;
  }

  static class Data {
    static class Value {
      public int step_count;
      public int step_type;
      public int step_event_counter;
      public int step_duration;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
