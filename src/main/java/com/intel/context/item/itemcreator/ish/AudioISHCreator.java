/*
 * Maps the numeric class code in a JSON audio reading to an AudioClassification. The result holds
 * a single Audio entry with a fixed confidence of 100. The two-argument overload returns null.
 */
package com.intel.context.item.itemcreator.ish;

import com.google.gson.Gson;
import com.intel.context.item.AudioClassification;
import com.intel.context.item.Item;
import com.intel.context.item.audioclassification.Audio;
import com.intel.context.item.audioclassification.AudioType;
import com.intel.context.item.itemcreator.IItemCreator;

import java.util.ArrayList;

public class AudioISHCreator implements IItemCreator {

  @Override
  public AudioClassification create(String itemData) {
    Data element = new Gson().fromJson(itemData, Data.class);
    // The index equals the class code, from 0 for CROWD_CHATTER through 8 for UNKNOWN. A code
    // outside 0–8 throws ArrayIndexOutOfBoundsException.
    AudioType audioType[] = {AudioType.CROWD_CHATTER, AudioType.MUSIC, AudioType.MECHANICAL,
        AudioType.MOTION, AudioType.MALE, AudioType.FEMALE, AudioType.SILENCE, AudioType.SPEECH,
        AudioType.UNKNOWN};
    // The list always ends up with exactly one element.
    ArrayList<Audio> audios = new ArrayList<Audio>();
    Audio audio = new Audio(audioType[element.value.audio], 100);/*
                                                                 * confidence in ISH is unknown.
                                                                 */
    audios.add(audio);
    AudioClassification audioClassification = new AudioClassification(audios);

    return audioClassification;
  }

  static class Data {
    static class Value {
      public int audio;
      public int db;
    }

    public Value value;
  }

  @Override
  public Item create(String itemData, boolean convertFromBeijingSDKIsh) {
    return null;
  }

}
