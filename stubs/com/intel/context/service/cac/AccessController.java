/*
 * STAND-IN for the context access controller (CAC) of the context framework, the other program
 * that Context Sources (SourceAccessService) register with and that clients subscribe through;
 * these machines lack it. It runs in the caller's process, but every binder it hands out or calls
 * is seen as another process sees it (a binder with no local interface), so each call is carried
 * by the binders' Parcel transactions, errors (CFException) included.
 *
 * - Registration: getPublisherBinder() is the binder of its registration service, which Accessor
 *   binds with the action Accessor.ACTION_REGISTER_SOURCE. bindSource binds a source service with
 *   a fresh "token.unique" extra; when the source registers under that token, the CAC initializes
 *   it with its engine binder (ISourceEngineAccessBinder), through which the source registers
 *   identifiers and reports them online or offline.
 * - Context: activate, update, deactivate and finalizeSource make the ISourceAccess calls; the items
 *   a source publishes for a data set are kept (getItems) and passed on to its subscriber.
 * - Clients: getSubscriptionBinder (ISubscriptionBinder) activates a source per item observer;
 *   getAccessControlBinder (IAccessControlBinder) keeps policies per identifier (addPolicy takes
 *   the XACML document, read with PolicyParser; removePolicy and getPolicies take its PolicyId, or
 *   null for all; the PolicyMap maps PolicyId to the document) and credentials per application id
 *   (the caller's uid). An identifier with subscription policies
 *   can be subscribed only by a caller that a Permit rule matches and no Deny rule matches; a rule
 *   naming a CERTIFICATE matches only a caller that asserted those credentials.
 */
package com.intel.context.service.cac;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.intel.context.service.CFException;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.CFSubscriptionState;
import com.intel.context.service.CFSubscriptionState.CFActionCode;
import com.intel.context.service.CFSubscriptionState.CFActionStatus;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.IAccessControlBinder;
import com.intel.context.service.IItemObserver;
import com.intel.context.service.IPublisherBinder;
import com.intel.context.service.ISourceAccess;
import com.intel.context.service.ISourceEngineAccessBinder;
import com.intel.context.service.ISourcePublisherBinder;
import com.intel.context.service.ISubscriptionBinder;
import com.intel.context.service.IdentifierInfo;
import com.intel.context.service.Item;
import com.intel.context.service.PolicyMap;
import com.intel.context.service.SubscriptionTuplet;
import com.intel.context.service.permission.PolicyParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps its state in concurrent maps and sets that the binder stubs and the public methods share:
 * pending connections by token until register takes them, sources by token, the owner, info and
 * online state of each identifier, activations by data set, and policies and credentials. A source
 * must first be bound by bindSource and registered under that token. Its engine must then register
 * an identifier before activate or a subscription can reach it. activate records the Activation
 * before it calls ActivateContext, so getItems finds items the source publishes during that call,
 * and it removes the Activation again if the call fails. finalizeSource drops the source's
 * identifiers and activations before it calls FinalizeSource, and it unbinds even when that call
 * throws.
 */
public class AccessController {

    private static final String TAG = "CAC";

    private final Context context;
    private final Map<String, ServiceConnection> pending = new ConcurrentHashMap<String, ServiceConnection>();
    private final Map<String, Source> sources = new ConcurrentHashMap<String, Source>();
    private final Map<String, Source> identifiers = new ConcurrentHashMap<String, Source>();
    private final Map<String, IdentifierInfo> infos = new ConcurrentHashMap<String, IdentifierInfo>();
    private final Set<String> online = ConcurrentHashMap.newKeySet();
    private final Map<DataSetIdent, Activation> activations = new ConcurrentHashMap<DataSetIdent, Activation>();
    private final Map<String, Map<String, String>> policies = new ConcurrentHashMap<String, Map<String, String>>();
    private final Map<Integer, byte[]> credentials = new ConcurrentHashMap<Integer, byte[]>();

    private final IBinder publisherBinder = remote(new IPublisherBinder.Stub() {
        @Override
        public boolean RegisterContextSource(String token, ISourceAccess source, CFExceptionContainer e)
                throws RemoteException {
            return register(token, source, e);
        }
    });

    private final IBinder subscriptionBinder = remote(new ISubscriptionBinder.Stub() {
        @Override
        public DataSetIdent addItemObserver(IItemObserver iobserver, SubscriptionTuplet tupl,
                CFExceptionContainer exceptions) throws RemoteException {
            return subscribe(iobserver, tupl, exceptions);
        }

        @Override
        public boolean removeItemObserver(IItemObserver iobserver, DataSetIdent subscription,
                CFExceptionContainer exceptions) throws RemoteException {
            return unsubscribe(iobserver, subscription, CFActionCode.ACODE_REMOVE_ITEM_OBSERVER,
                    CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_OK, CFActionStatus.ASTATUS_SUBSCRIPTION_REMOVED_ERROR,
                    exceptions);
        }

        @Override
        public boolean removeAllItemObservers(IItemObserver iobserver, CFExceptionContainer exceptions)
                throws RemoteException {
            return unsubscribe(iobserver, null, CFActionCode.ACODE_REMOVE_ALL_ITEM_OBSERVER,
                    CFActionStatus.ASTATUS_ALL_SUBSCRIPTION_REMOVED_OK,
                    CFActionStatus.ASTATUS_ALL_SUBSCRIPTION_REMOVED_ERROR, exceptions);
        }
    });

    private final IBinder accessControlBinder = remote(new IAccessControlBinder.Stub() {
        @Override
        public boolean addPolicy(String policy, String identifier, CFExceptionContainer e) {
            PolicyParser parser = parse(policy, e);
            if (parser == null) {
                return false;
            }
            if (identifier == null || parser.getPolicyId() == null || parser.getPolicyId().length() == 0) {
                e.setE(error("A policy needs a PolicyId and an identifier"));
                return false;
            }
            policies.putIfAbsent(identifier, new ConcurrentHashMap<String, String>());
            policies.get(identifier).put(parser.getPolicyId(), policy);
            return true;
        }

        @Override
        public boolean removePolicy(String policy, String identifier, CFExceptionContainer e) {
            Map<String, String> documents = identifier == null ? null : policies.get(identifier);
            if (policy == null || documents == null || documents.remove(policy) == null) {
                e.setE(error("No policy " + policy + " for " + identifier));
                return false;
            }
            return true;
        }

        @Override
        public PolicyMap getPolicies(String policy, String identifier, CFExceptionContainer e) {
            Bundle bundle = new Bundle();
            Map<String, String> documents = identifier == null ? null : policies.get(identifier);
            if (documents != null) {
                for (Map.Entry<String, String> entry : documents.entrySet()) {
                    if (policy == null || policy.equals(entry.getKey())) {
                        ArrayList<String> document = new ArrayList<String>();
                        document.add(entry.getValue());
                        bundle.putStringArrayList(entry.getKey(), document);
                    }
                }
            }
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeBundle(bundle);
                parcel.setDataPosition(0);
                return PolicyMap.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        }

        @Override
        public boolean assertCredentials(int id, byte[] credential, CFExceptionContainer e) {
            if (credential == null || credential.length == 0) {
                e.setE(error("No credentials for application " + id));
                return false;
            }
            credentials.put(id, credential);
            return true;
        }
    });

    public AccessController(Context context) {
        this.context = context;
    }

    /** Binder of the registration service, which {@code Accessor} binds. */
    public IBinder getPublisherBinder() {
        return publisherBinder;
    }

    public IBinder getSubscriptionBinder() {
        return subscriptionBinder;
    }

    public IBinder getAccessControlBinder() {
        return accessControlBinder;
    }

    /**
     * Binds a Context Source service with a fresh unique token.
     *
     * @return the intent it was bound with.
     */
    public Intent bindSource(ComponentName component) {
        String token = UUID.randomUUID().toString();
        Intent intent = new Intent().setComponent(component).putExtra("token.unique", token);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        pending.put(token, connection);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return intent;
    }

    /** @return the info of a registered identifier, or null. */
    public IdentifierInfo getIdentifier(String name) {
        return infos.get(name);
    }

    public boolean isOnline(String name) {
        return online.contains(name);
    }

    /**
     * Activates the source of an identifier for a new data set.
     *
     * @throws CFException the source's error, or the CAC's.
     */
    public DataSetIdent activate(String identifier, String options) {
        Source source = identifier == null ? null : identifiers.get(identifier);
        if (source == null) {
            throw error("Identifier not registered: " + identifier);
        }
        UUID id = UUID.randomUUID();
        DataSetIdent dataSet = new DataSetIdent(ByteBuffer.allocate(16).putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits()).array());
        Activation activation = new Activation(source, dataSet);
        activations.put(dataSet, activation);
        CFExceptionContainer e = new CFExceptionContainer();
        boolean activated;
        try {
            activated = source.access.ActivateContext(new SubscriptionTuplet(identifier, false, options), dataSet,
                    ISourcePublisherBinder.Stub.asInterface(remote(activation.publisher)), e);
        } catch (RemoteException ex) {
            activated = false;
        }
        if (!activated) {
            activations.remove(dataSet);
            throw e.isEmpty() ? error("Activation of " + identifier + " failed") : e.getE();
        }
        return dataSet;
    }

    /** Asks the source of an identifier to update its context. */
    public void update(String identifier) throws RemoteException {
        Source source = identifiers.get(identifier);
        if (source == null) {
            throw error("Identifier not registered: " + identifier);
        }
        source.access.UpdateContext();
    }

    /** @return the items published for a data set so far. */
    public List<Item> getItems(DataSetIdent dataSet) {
        Activation activation = activations.get(dataSet);
        return activation == null ? null : new ArrayList<Item>(activation.items);
    }

    /**
     * @throws CFException the source's error, or the CAC's.
     */
    public void deactivate(DataSetIdent dataSet) {
        Activation activation = dataSet == null ? null : activations.remove(dataSet);
        if (activation == null) {
            throw error("Unknown data set");
        }
        CFExceptionContainer e = new CFExceptionContainer();
        boolean deactivated;
        try {
            deactivated = activation.source.access.DeactivateContext(dataSet, e);
        } catch (RemoteException ex) {
            deactivated = false;
        }
        if (!deactivated) {
            throw e.isEmpty() ? error("Deactivation failed") : e.getE();
        }
    }

    /**
     * Finalizes the source registered under a token, forgets it and unbinds it.
     *
     * @return what the source's FinalizeSource returned.
     */
    public boolean finalizeSource(String token) throws RemoteException {
        Source source = sources.remove(token);
        if (source == null) {
            throw error("Unknown context source token");
        }
        for (String name : source.names) {
            identifiers.remove(name);
            infos.remove(name);
            online.remove(name);
        }
        for (Activation activation : activations.values()) {
            if (activation.source == source) {
                activations.remove(activation.dataSet);
            }
        }
        try {
            return source.access.FinalizeSource();
        } finally {
            context.unbindService(source.connection);
        }
    }

    private boolean register(String token, ISourceAccess access, CFExceptionContainer e) throws RemoteException {
        ServiceConnection connection = token == null ? null : pending.remove(token);
        if (connection == null || access == null) {
            e.setE(error("Unknown context source token"));
            return false;
        }
        Source source = new Source(ISourceAccess.Stub.asInterface(remote(access.asBinder())), connection);
        sources.put(token, source);
        Log.i(TAG, "Context source registered");
        source.access.init(ISourceEngineAccessBinder.Stub.asInterface(remote(source.engine)));
        return true;
    }

    private DataSetIdent subscribe(IItemObserver observer, SubscriptionTuplet tuplet, CFExceptionContainer e) {
        if (observer == null || tuplet == null) {
            e.setE(error("Invalid subscription"));
            return null;
        }
        if (!isAllowed(tuplet.getIdentifier(), Binder.getCallingUid())) {
            e.setE(error("Access denied to " + tuplet.getIdentifier()));
            return null;
        }
        DataSetIdent dataSet;
        try {
            dataSet = activate(tuplet.getIdentifier(), tuplet.getOptions());
        } catch (CFException ex) {
            e.setE(ex);
            return null;
        }
        Activation activation = activations.get(dataSet);
        activation.observer = IItemObserver.Stub.asInterface(remote(observer.asBinder()));
        notify(activation.observer, dataSet, CFActionCode.ACODE_ADD_ITEM_OBSERVER,
                CFActionStatus.ASTATUS_SUBSCRIPTION_OK, "Subscription successful");
        return dataSet;
    }

    private boolean unsubscribe(IItemObserver observer, DataSetIdent dataSet, CFActionCode code,
            CFActionStatus removed, CFActionStatus failed, CFExceptionContainer e) throws RemoteException {
        int hash = observer == null ? 0 : observer.getHash();
        List<Activation> subscriptions = new ArrayList<Activation>();
        for (Activation activation : activations.values()) {
            if (activation.observer != null && activation.observer.getHash() == hash
                    && (dataSet == null || dataSet.equals(activation.dataSet))) {
                subscriptions.add(activation);
            }
        }
        if (observer == null || subscriptions.isEmpty()) {
            e.setE(error("No such subscription"));
            return false;
        }
        boolean result = true;
        for (Activation activation : subscriptions) {
            try {
                deactivate(activation.dataSet);
                notify(activation.observer, activation.dataSet, code, removed, "Subscription removed");
            } catch (CFException ex) {
                e.setE(ex);
                result = false;
                notify(activation.observer, activation.dataSet, code, failed, ex.getMessage());
            }
        }
        return result;
    }

    private boolean isAllowed(String identifier, int uid) {
        Map<String, String> documents = identifier == null ? null : policies.get(identifier);
        if (documents == null) {
            return true;
        }
        byte[] asserted = credentials.get(uid);
        boolean guarded = false;
        boolean permitted = false;
        for (String document : documents.values()) {
            PolicyParser parser = parse(document, new CFExceptionContainer());
            if (parser == null || parser.getRuleAttributes() == null || !parser.isSubscriptionApi()) {
                continue;
            }
            guarded = true;
            String certificate = parser.getRuleAttributes().get("CERTIFICATE");
            if (certificate != null && (asserted == null || !certificate.equals(new String(asserted)))) {
                continue;
            }
            if (!parser.isPermit()) {
                return false;
            }
            permitted = true;
        }
        return !guarded || permitted;
    }

    private static PolicyParser parse(String policy, CFExceptionContainer e) {
        PolicyParser parser = new PolicyParser();
        try {
            parser.parseXml(policy);
            return parser;
        } catch (Exception ex) {
            e.setE(error("Invalid policy: " + ex.getMessage()));
            return null;
        }
    }

    private static void notify(IItemObserver observer, DataSetIdent dataSet, CFActionCode code,
            CFActionStatus status, String message) {
        try {
            observer.subscriptionStatus(dataSet, new CFSubscriptionState(code, status, message));
        } catch (RemoteException ex) {
            Log.e(TAG, "Observer not reachable");
        }
    }

    private static CFException error(String message) {
        return new CFException(message, CFException.Source.CFERROR_SRC_FRAMEWORK,
                CFException.ErrorCode.CFERROR_FATAL_ERROR);
    }

    /**
     * The binder as another process sees it: it has no local interface, so the callers' asInterface
     * gives a Proxy and every call is parcelled and carried by transact.
     */
    private static IBinder remote(final IBinder target) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    /** A registered Context Source. */
    private class Source {
        final ISourceAccess access;
        final ServiceConnection connection;
        final List<String> names = new CopyOnWriteArrayList<String>();

        final ISourceEngineAccessBinder.Stub engine = new ISourceEngineAccessBinder.Stub() {
            @Override
            public boolean RegisterIdentifier(IdentifierInfo info, CFExceptionContainer e) {
                if (info == null || info.getName() == null || info.getName().length() == 0) {
                    e.setE(error("Invalid identifier"));
                    return false;
                }
                Source owner = identifiers.putIfAbsent(info.getName(), Source.this);
                if (owner != null && owner != Source.this) {
                    e.setE(error("Identifier already registered: " + info.getName()));
                    return false;
                }
                infos.put(info.getName(), info);
                names.add(info.getName());
                return true;
            }

            @Override
            public boolean DeregisterIdentifier(String name, CFExceptionContainer e) {
                if (name == null || !identifiers.remove(name, Source.this)) {
                    e.setE(error("Identifier not registered: " + name));
                    return false;
                }
                infos.remove(name);
                online.remove(name);
                names.remove(name);
                return true;
            }

            @Override
            public boolean NotifyIdentifierOnline(String name) {
                return name != null && identifiers.get(name) == Source.this && online.add(name);
            }

            @Override
            public boolean NotifyIdentifierOffline(String name) {
                return name != null && online.remove(name);
            }
        };

        Source(ISourceAccess access, ServiceConnection connection) {
            this.access = access;
            this.connection = connection;
        }
    }

    /** A data set activated on a source, and its subscriber if any. */
    private static class Activation {
        final Source source;
        final DataSetIdent dataSet;
        final List<Item> items = new CopyOnWriteArrayList<Item>();
        volatile IItemObserver observer;

        final ISourcePublisherBinder.Stub publisher = new ISourcePublisherBinder.Stub() {
            @Override
            public void PublishContextUpdate(DataSetIdent published, Item item) {
                if (published == null || item == null || !published.equals(dataSet)) {
                    Log.e(TAG, "Update for another data set dropped");
                    return;
                }
                items.add(item);
                IItemObserver subscriber = observer;
                if (subscriber != null) {
                    try {
                        subscriber.itemReceived(item);
                    } catch (RemoteException ex) {
                        Log.e(TAG, "Observer not reachable");
                    }
                }
            }
        };

        Activation(Source source, DataSetIdent dataSet) {
            this.source = source;
            this.dataSet = dataSet;
        }
    }
}
