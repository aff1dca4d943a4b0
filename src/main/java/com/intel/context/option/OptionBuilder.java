package com.intel.context.option;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * An Option is composed by a series of items which every OptionBuilder used,
 * enriching the instance of the option<br>
 * You can build Option, by a series of methods where every piece of information
 * is appended to the Option instance by constructing an internal Option object.
 * This internal object is a representation of the Option considering every item
 * that you need.
 * Once a context data is requested through a ContextFactory, every data or
 * parameter represented by this internal object is fed to the Option instance within Bundle that
 * is transfered to the interface which is resposible to talk to the host.<br>
 * All options that extends this class must implement a method ({@link OptionBuilder#toBundle()} ) to
 * be called to transfer the piece of information in a Bundle
 * object to the server.<br><br>
 *
 */
public abstract class OptionBuilder {
    /**
     * Protected so subclasses can read them. ActivityOptionBuilder uses mProcUnit to choose its
     * class numbering.
     */
    protected ContinuousFlag mCont;
    protected ProcessingUnit mProcUnit;

    /**
     * Default constructor, needed to set shCont=<strong>PAUSE_ON_SLEEP</strong> and procUnit=<strong>DEFAULT</strong>
     */
    protected OptionBuilder() {
        // Every subclass starts from these values unless the setters below are called.
        mCont = ContinuousFlag.PAUSE_ON_SLEEP;
        mProcUnit = ProcessingUnit.DEFAULT;
    }

    /**
     * {@hide}<br>
     * For internal use only.<br>
     * Complete Option with "procUnit" and  "shCont" options
     * @param options Options
     * @return Completed options
     */
    protected String processOption(String options) {
        // The options argument must be a JSON object string. Subclasses pass the Gson output of
        // their InternalOption.
        try {
            JSONObject json = new JSONObject(options);
            // "shCont" is 1 only for NOPAUSE_ON_SLEEP. Every other flag sends 0.
            int cont = 0;
            switch (mCont) {
                case NOPAUSE_ON_SLEEP:
                    cont = 1;
                    break;

                case PAUSE_ON_SLEEP:
                default:
                    break;
            }
            // put replaces any "shCont" key already present in the subclass JSON.
            json.put("shCont", cont);
            // Only DEFAULT and HOST write "procUnit". Any other value leaves the key absent.
            switch (mProcUnit) {
                case DEFAULT:
                    json.put("procUnit", "default");
                    break;

                case HOST:
                    json.put("procUnit", "host");
                    break;
            }
            return json.toString();
        }catch (Exception e) {
            // Any failure lands here and yields null, including malformed JSON or a null flag or
            // unit making a switch throw NullPointerException. Callers then store null under
            // "option".
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set if the context framework should pause the context item measurements while the device is in sleep mode.<br>
     * The default value is <strong>PAUSE_ON_SLEEP</strong>.
     * @see ContinuousFlag
     * @param flag Sensor Hub Continuous Flag
     * @return this
     */
    public OptionBuilder setSensorHubContinuousFlag(ContinuousFlag flag) {
        // Returns the base type, so chaining a subclass setter after this call needs a cast.
        this.mCont = flag;
        return this;
    }

    /**
     * Sets the Processing Unit in of the option.<br>
     * Possible choices: <strong>#ProcessingUnit.DEFAULT</strong> or <strong>#ProcessingUnit.HOST</strong>
     * @param unit ProcessingUnit choice
     * @return this
     * @see ProcessingUnit
     */
    public OptionBuilder setProcessingUnit(ProcessingUnit unit) {
        // Null is not rejected here. It only surfaces in processOption, which then returns null.
        mProcUnit = unit;
        return this;
    }

    /**
     * Translates the Option to Bundle to transfer information about the Option
     * through IPC.
     * This method must be implemented by all other Options that extends OptionBuilder.<br>
     * For those building OS Items options, just 'return' is enough without doing any other work.
     *
     * @return Option completely stored in a Bundle object
     */
    public abstract Bundle toBundle();
}
