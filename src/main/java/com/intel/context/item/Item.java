package com.intel.context.item;

/**
 * Base class of every context item.
 * <p>
 * An item carries the identifier of its context type, an id given by the
 * storage, the time it was created and an optional activity label.
 */
public abstract class Item {

    private long mId;

    private long mTimestamp;

    private String mActivity;

    /**
     * Creates an item stamped with the current time.
     */
    public Item() {
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * @return the identifier (URN) of the item's context type.
     */
    public abstract String getContextType();

    public final long getId() {
        return mId;
    }

    public final void setId(long id) {
        mId = id;
    }

    public final long getTimestamp() {
        return mTimestamp;
    }

    public final void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public final String getActivity() {
        return mActivity;
    }

    public final void setActivity(String activity) {
        mActivity = activity;
    }
}
