package com.intel.context.historical;

import com.intel.context.exception.InvalidRangeParameter;

/**
 * Moves over the pages of a historical query result.
 */
public interface RowIterator {

    /**
     * Loads the next page.
     * @throws InvalidRangeParameter if there is no next page or it cannot be loaded
     */
    void next() throws InvalidRangeParameter;

    /**
     * Loads the previous page.
     * @throws InvalidRangeParameter if there is no previous page or it cannot be loaded
     */
    void previous() throws InvalidRangeParameter;

    /**
     * Loads the given page.
     * @param page Page number, starting at 1
     * @throws InvalidRangeParameter if the page does not exist or cannot be loaded
     */
    void position(int page) throws InvalidRangeParameter;
}
