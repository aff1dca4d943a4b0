/*
 * Adapts an ItemObserver into a Binder-callable IItemObserver.Stub and forwards item and
 * subscription-status callbacks to it.
 */
package com.intel.context.service;

class ItemObserverWrapper extends IItemObserver.Stub {
    
    ///
    /// Methods from IItemObserver
    /// 
    
    public ItemObserverWrapper(ItemObserver iobserver) {
        this.iobserver = iobserver;
    }
    
    public void itemReceived(Item item) {
        iobserver.itemReceived(item);
    }
    
    /**
     * Uses the wrapped observer's hashCode, so two wrappers around one observer report equal
     * values.
     */
    public int getHash() {
        return iobserver.hashCode();
    }
    
    public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState status) {
        iobserver.subscriptionStatus(dataSet, status);
    }
    
    ItemObserver iobserver;
    
}
