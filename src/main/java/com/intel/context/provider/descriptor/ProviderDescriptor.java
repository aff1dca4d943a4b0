package com.intel.context.provider.descriptor;

import android.util.Log;

/**
 * Description of a custom provider, as read from the xml descriptor files by
 * {@link ProviderXmlParser}.
 */
public final class ProviderDescriptor {
    private static final String TAG = ProviderDescriptor.class.getName();
    private String urn;
    private String className;
    private String library;
    private String itemClassName;
    private boolean pushToCloudSensing;

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setLibrary(String library) {
        this.library = library;
    }

    /**
     * @return The native library of the provider, as "&lt;abi&gt;/&lt;file&gt;.so", or null.
     */
    public String getLibrary() {
        return library;
    }

    public String getItemClassName() {
        return itemClassName;
    }

    public void setItemClass(String itemClassName) {
        this.itemClassName = itemClassName;
    }

    /**
     * @return The item class named in the descriptor, or null if it can not be loaded.
     */
    public Class getItemClass() {
        if (itemClassName == null) {
            return null;
        }
        try {
            return Class.forName(itemClassName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Item class not found: " + itemClassName);
            return null;
        }
    }

    public void setPushToCloudSensing(boolean pushToCloudSensing) {
        this.pushToCloudSensing = pushToCloudSensing;
    }

    /**
     * @return Whether the provider's items may be pushed to the cloud.
     */
    public boolean canShareOutsideDevice() {
        return pushToCloudSensing;
    }

    /**
     * @return The sub types of the provider: the native library it names, if any. LocalService
     * copies the libraries listed under its CPU ABI into the files directory.
     */
    public String[] getItems() {
        return library == null ? null : new String[] { library };
    }
}
