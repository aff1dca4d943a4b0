/*
 * Adapts an IdentifierObserver into a Binder-callable IIdentifierObserver.Stub and forwards each
 * callback to the wrapped observer.
 */
package com.intel.context.service;

class IdentifierObserverWrapper extends IIdentifierObserver.Stub {
    
    ///
    /// Methods from IIdentifierObserver
    /// 
    
    IdentifierObserverWrapper(IdentifierObserver iobserver) {
        this.iobserver = iobserver;
    }
    
    public void newIdentifierAvailable(IdentifierInfo info) {
        iobserver.newIdentifierAvailable(info);
    }
    
    public void identifierNotAvailable(String name) {
        iobserver.identifierNotAvailable(name);
    }
    
    /**
     * Reports the wrapped observer's hashCode, not the wrapper's own.
     */
    public int getHash() {
        return iobserver.hashCode();
    }
    
    IdentifierObserver iobserver;
    
}
