package com.intel.context.option.audio;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;

/**
 * AudioOptionBuilder is used to collect any desired parameter to measure audio
 * from.
 * The parameters collected by the AudioOptionBuilder instance is represented by an internal
 * class called InternalOption, a structure which any parameter regarded to audio should be
 * described. Once all parameters defined by the user is collected, and the user request
 * the measurement with that Option instance, AudioOptionBuilder will convert it
 * into a Bundle object and send to the interface responsible to trade information with the host.<br>
 * Possible modes: FAST, ON_CHANGE and EVERY_ONE_MINUTE.
 * Default mode is FAST.
 * <br><br>
 * @see Mode
 *
 */
public class AudioOptionBuilder extends OptionBuilder {
    /**
     * This internal class hold all parameters in order to any request of audio
     * measure could be re-done by using this instance.
     * This class is one holder of Modes, which represents a combination of parameters
     * to make reasonable profiles, so users can mainly set only the mode for a given option.
     */
    static class InternalOption {
        /**
         * Serialized by Gson as the "mode" key.
         */
        public int mode;
    }
    
    /**
     * The selected audio mode.
     */
    private Mode mode=  Mode.FAST;
    
    /**
     * Null is not rejected here. It makes the switch in toBundle throw NullPointerException.
     */
    public AudioOptionBuilder setMode(Mode mode)
    {
        this.mode = mode;
        return this;
    }

    @Override
    public Bundle toBundle()
    {
        InternalOption io = new InternalOption();

        // Codes do not follow the order in which the modes are listed: FAST 0, ON_CHANGE 1,
        // EVERY_ONE_MINUTE 2.
        switch (this.mode)
        {
            case FAST:
                io.mode = 0;
                break;
            case EVERY_ONE_MINUTE:
                io.mode = 2;
                break;
            case ON_CHANGE:
                io.mode = 1;
                break;
        }

        Gson gson = new Gson();
        String internalOption = gson.toJson(io);

        Bundle b = new Bundle();
        // processOption adds "shCont" and "procUnit" before the string is stored.
        b.putString("option", processOption(internalOption));

        return b;
    }
}
