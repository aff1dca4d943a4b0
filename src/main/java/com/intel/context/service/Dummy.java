/*
 * Records through wasCalled whether itemReceived has run; dummyCall does nothing.
 */
package com.intel.context.service;

class Dummy extends IDummy.Stub {

    boolean wasCalled = false;

    public void dummyCall() {
    }

    public void itemReceived(Item item) {
        wasCalled = true;
    }

}
