/*
 * Holds one face recognition result: how many persons were recognized, plus the preview frame
 * bytes and their size. Its context type is FACERECOGNITION, and its public fields are serialized
 * under the same names.
 */
package com.intel.context.provider.device.facerecognition;

import com.google.gson.annotations.SerializedName;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;

import java.util.ArrayList;

public class FaceRecognitionItem extends Item {

    @SerializedName("numPersonsRecognized")
    public int numPersonsRecognized;

    @SerializedName("frame")
    public byte[] frame;

    @SerializedName("frameWidth")
    public int frameWidth;

    @SerializedName("frameHeight")
    public int frameHeight;

    @Override
    public String getContextType() {
        return ContextType.FACERECOGNITION.getIdentifier();
    }

    /**
     * The count starts at 0; frame is left null until the provider fills it.
     */
    public FaceRecognitionItem(){
        this.numPersonsRecognized = 0;
        ArrayList<Integer> personsRecognized = new ArrayList<>();
    }
}
