/*
 * A test context source that the engine drives through init, activateContext, updateContext and
 * deactivateContext. init registers a valid identifier, tries to register an empty one, and
 * reports the valid identifier online. Activation stores the publisher and data set that
 * updateContext later uses, and deactivation clears them.
 */
package com.intel.context.service;

/**
 * A context source app's service: registers one identifier when the CAC initializes it, keeps one
 * active data set and publishes one value on each update.
 */
public class TestContextSource extends SourceAccessService {

    static final String IDENTIFIER = "urn:x-test:context:type:temperature";
    static final String VALUE = "{\"celsius\":21}";

    /**
     * volatile so that a thread other than the one running the engine's calls sees the latest
     * value.
     */
    volatile CFException registerError;
    volatile DataSetIdent active;
    private SourcePublisher publisher;

    @Override
    public void init(SourceEngineAccess engRef) {
        engRef.registerIdentifier(new IdentifierInfo(IDENTIFIER, "Room temperature", "", false,
                new Duration(0), 0, 60, 10, false));
        try {
            // This registration uses empty strings and zeros; any CFException it throws is kept in
            // registerError instead of stopping init.
            engRef.registerIdentifier(new IdentifierInfo("", "", "", false, null, 0, 0, 0, false));
        } catch (CFException e) {
            registerError = e;
        }
        engRef.notifyIdentifierOnline(IDENTIFIER);
    }

    @Override
    public boolean activateContext(SubscriptionTuplet subscription, DataSetIdent recInfo, SourcePublisher subscriber) {
        // Only an exactly empty options string is accepted; null options also throw, with the
        // message "Unsupported options: null".
        if (!"".equals(subscription.getOptions())) {
            throw new CFException("Unsupported options: " + subscription.getOptions(),
                    CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
        publisher = subscriber;
        active = recInfo;
        return true;
    }

    @Override
    public void updateContext() {
        // Both publisher and active are set only in activateContext, so this needs a prior
        // activation.
        publisher.publishContextUpdate(active, new Item(active, null, new DateTime(false, 1000L, 0), null, null, VALUE));
    }

    @Override
    public boolean deactivateContext(DataSetIdent recInfo) {
        // Only the data set last passed to activateContext, compared with equals, can be
        // deactivated.
        if (!recInfo.equals(active)) {
            throw new CFException("Data set not active",
                    CFException.Source.CFERROR_SRC_FRAMEWORK, CFException.ErrorCode.CFERROR_FATAL_ERROR);
        }
        active = null;
        return true;
    }
}
