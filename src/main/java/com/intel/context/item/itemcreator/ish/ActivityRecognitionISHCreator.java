/*
 * Parses a JSON activity reading whose value.values array holds activity codes with confidences.
 * The result is an ActivityRecognition with one PhysicalActivity per element, in array order. The
 * two-argument overload ignores its flag and delegates to the one-argument one.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.ActivityRecognition;
import com.intel.context.item.activityrecognition.ActivityName;
import com.intel.context.item.activityrecognition.PhysicalActivity;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

public class ActivityRecognitionISHCreator implements IItemCreator {

  @Override
  public ActivityRecognition create(String itemData, boolean convertFromBeijingSDKIsh) {
    return create(itemData);
  }
  
  @Override
  public ActivityRecognition create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    ArrayList<PhysicalActivity> physicalActivityList = new ArrayList<PhysicalActivity>();
    // Position in this table is the numeric activity code: 0 is NONE, 1 is WALKING, and so on up
    // to 7 for RANDOM. Codes outside 0–7 throw ArrayIndexOutOfBoundsException.
    ActivityName[] activitys = {ActivityName.NONE, ActivityName.WALKING, ActivityName.RUNNING,
        ActivityName.BIKING, ActivityName.INCAR, ActivityName.SEDENTARY, ActivityName.UNKNOWN,
        ActivityName.RANDOM};
    for (Data.Value.Elem elem : element.value.values) {
      // Confidence is divided by ten with integer division, so 87 becomes 8 and 9 becomes 0.
      physicalActivityList.add(new PhysicalActivity(activitys[elem.activity], (elem.confidence / 10)));
    }
    return new ActivityRecognition(physicalActivityList);
  }

  static class Data {
    static class Value {
      static class Elem {
        public int activity;
        public int confidence;
      }

      /**
       * If the JSON omits values, this list stays empty and the result holds no activities.
       */
      public ArrayList<Elem> values = new ArrayList<Elem>();
    }

    public Value value;
  }

}
