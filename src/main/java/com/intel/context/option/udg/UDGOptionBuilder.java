package com.intel.context.option.udg;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.option.OptionBuilder;
import com.intel.context.option.Sensitivity;

/**
 * Wizard for creating the Option Bundle used in the UDG API. This class builds the option for enrollment purposes.
 *
 * <br>A two stage sample code is as follows:
 * <pre>
 * <code>
 * // 1st stage
 * UDGOptionBuilder optionBuilder = new UDGOptionBuilder();
 * UDGRequestBuilder builder = new UDGRequestBuilder().setOption(optionBuilder);
 * // 2nd stage
 * // take care of the mode and index value after 1st stage user enrols/matches
 * UDGOptionBuilder optionBuilder2 = new UDGOptionBuilder().setMode(MATCH).setIndex(Index.FIRST);
 * builder.setOption(optionBuilder2);
 * </code>
 * </pre>
 */
public class UDGOptionBuilder extends OptionBuilder {
    /**
     * Defaults enroll into the first index at middle sensitivity.
     */
    private Mode mode = Mode.ENROLL;
    private Index index = Index.FIRST;
    private Sensitivity sensitivity = Sensitivity.MIDDLE;
    /**
     * The default filter covers only the first index.
     */
    private Index[] indexes = { Index.FIRST };
    private Bundle bundle;

    /**
     * <i>New Constructor</i>
     */
    public UDGOptionBuilder() {
    }

    /**
     * Sets the desired mode for the service to perform.
     *
     * @param mode ENROLL or MATCH
     * @return  UDGOptionBuilder.
     */
    public UDGOptionBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Optional settings to pass the index which the enrolled gesture/gait attributed to.
     * Default index is {@link Index#FIRST}.
     *
     * @param index index within one gesture class. UDG class supports maxium two indexes.
     * @return UDGOptionBuilder
     */
    public UDGOptionBuilder setIndex(Index index) {
        this.index = index;
        return this;
    }

    /**
     * This is optional. Default Sensitivity: {@link Sensitivity#MIDDLE}.<br>
     * It provides way to alter the threshold of the matching for affecting the match result.
     * HIGH: six out of ten will match; Middle: five out of ten will match; LOW : four out of ten will match.
     *
     * @param sensitivity for strictness for the matching action
     * @return UDGOptionBuilder
     */
    public UDGOptionBuilder setSensitivity(Sensitivity sensitivity){
        this.sensitivity = sensitivity;
        return this;
    }

    /**
     * This is optional. Default is enrolled item in {@link Index#FIRST} index.<br>
     *
     * @param indexes Indexes of udg items that are relevant
     * @return UDGOptionBuilder
     */
    public UDGOptionBuilder setFilter(Index[] indexes){
        // Keeps the caller's array itself, so later changes to it show up in toBundle. A null
        // array makes toBundle throw, and duplicates are harmless.
        this.indexes = indexes;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        InternalOption option = new InternalOption();

        // ENROLL sends 1 and MATCH sends 4. Any other mode keeps the default 4.
        if (mode == Mode.ENROLL) {
            option.mode = 1;
        } else if (mode == Mode.MATCH) {
            option.mode = 4;
        }

        // FIRST sends 0 and SECOND sends 1. Any other value keeps 0.
        if (index == Index.FIRST) {
            option.index = 0;
        } else if (index == Index.SECOND) {
            option.index = 1;
        }

        // Here higher sensitivity sends a higher level: LOW -1, MIDDLE 0, HIGH 1.
        if (sensitivity == Sensitivity.LOW) {
            option.level = -1;
        } else if (sensitivity == Sensitivity.MIDDLE) {
            option.level = 0;
        } else if (sensitivity == Sensitivity.HIGH) {
            option.level = 1;
        }

        // FIRST sets bit 0 and SECOND sets bit 1. {SECOND} gives 2, both give 3, and an empty
        // array gives 0.
        option.classMask = 0;
        for (Index i : indexes)
            if (i == Index.FIRST) {
                option.classMask |= 0x0001;
            } else if (i == Index.SECOND) {
                option.classMask |= 0x0002;
            }

        Gson gson = new Gson();
        String json = gson.toJson(option);
        bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * index is never null here, so Gson always writes it alongside the other keys.
     */
    static class InternalOption {
        public int mode = 4;  //MODE_MATCH;
        public int level = 0;  //not tune
        public Integer index = 0;
        public int classMask = 0x0003;
    }
}
