package com.intel.context.option.energyexpenditure;

import android.os.Bundle;

import com.google.gson.Gson;
import com.intel.context.exception.ContextException;
import com.intel.context.option.OptionBuilder;

/**
 * Wizard for creating the Option Bundle used in the calorie expenditure API. This class builds the option for publicly supported parameters.
 *
 * <br>A Sample code is as follows:
 * <pre>
 * <code>
 * //h: height
 * //w: weight
 * EEOptionBuilder optionBuilder = new EEOptionBuilder().setAge(Age.ADULT).setGender(Gender.MALE).setHeight(h).setWeight(w);
 * EERequestBuilder builder = new EERequestBuilder().setOption(optionBuilder);
 * </code>
 * </pre>
 */
public class EEOptionBuilder extends OptionBuilder {
    /**
     * Defaults used when a setter is never called: ADULT (25), FEMALE, height 170 and weight 60.
     */
    private int age = Age.ADULT.value;
    private int gender = Gender.FEMALE.value;
    private int height = 170;
    private int weight = 60;

    /**
     * <i>New Constructor</i>
     */
    public EEOptionBuilder() {

    }

    /**
     * Sets the current age.
     *
     * @param age current age
     * @return EEOptionBuilder
     */
    public EEOptionBuilder setAge(Age age) {
        // A null age throws NullPointerException here and leaves the current age unchanged.
        this.age = age.value;
        return this;
    }

    /**
     * Sets the user's gender.
     *
     * @param gender user's gender
     * @return EEOptionBuilder
     */
    public EEOptionBuilder setGender(Gender gender) {
        this.gender = gender.value;
        return this;
    }

    /**
     * Sets the user's height.
     *
     * @param height user's height
     * @return EEOptionBuilder
     */
    public EEOptionBuilder setHeight(int height) throws ContextException {
        // Both bounds are inclusive, so 0 and 300 pass. A value of -1 or 301 throws and keeps the
        // previous height.
        if (height < 0 || height > 300) throw new ContextException("Height is out of normal range.");
        this.height = height;
        return this;
    }

    /**
     * Sets the user's weight.
     *
     * @param weight user's weight
     * @return EEOptionBuilder
     */
    public EEOptionBuilder setWeight(int weight) throws ContextException {
        // Same inclusive 0 to 300 range as height; out-of-range input keeps the previous weight.
        if (weight < 0 || weight > 300) throw new ContextException("Weight is out of normal range.");
        this.weight = weight;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle toBundle() {
        // Copies the values into InternalOption so that Gson emits exactly the four u_ keys.
        InternalOption option = new InternalOption();
        option.u_age = age;
        option.u_gender = gender;
        option.u_height = height;
        option.u_weight = weight;

        Gson gson = new Gson();
        String json = gson.toJson(option);

        Bundle bundle = new Bundle();
        bundle.putString("option", processOption(json));
        return bundle;
    }

    /**
     * Gson writes these field names as the option keys, so renaming one changes the option sent.
     */
    static class InternalOption {
        public int u_age;
        public int u_gender;
        public int u_height;
        public int u_weight;
    }
}
