/*
 * Collects provider descriptors from every XML file under the assets "providers" directory. It
 * lists that directory once, parses each file with one shared ProviderXmlParser, and appends every
 * descriptor found to a single list. A file that fails to parse or verify is logged and skipped.
 * The result therefore holds descriptors only from the readable files, in listing order.
 */
package com.intel.context.provider.descriptor;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ContextException;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the provider descriptors for the custom providers in the application.
 */
public final class CustomProviderLoader
{
    private static final String TAG = "com.intel.context.provider.b.b";
    /**
     * Used to reach the assets and to build the parser.
     */
    private Context appContext;

    /**
     * Creates the object.
     *
     * @param  appContext The Application Context. Cannot be null.
     */
    public CustomProviderLoader(Context appContext)
    {
        if (appContext == null)
        {
            throw new IllegalArgumentException("appContext parameter can not be null.");
        }
        else
        {
            this.appContext = appContext;
        }
    }

    /**
     * Loads the provider descriptors of all the custom providers set in the xml descriptor files.
     *
     * @return The providers loaded.
     */
    public final ArrayList<ProviderDescriptor> loadDescriptors()
    {
        // Relative to the assets root, so the files live at assets/providers/<name>.
        String providerRootDir = "providers";
        String[] providersFiles = null;
        ProviderXmlParser providerParser;
        ArrayList<ProviderDescriptor> allProviders = new ArrayList<ProviderDescriptor>();

        providerParser = new ProviderXmlParser(appContext);

        try
        {
            providersFiles = appContext.getAssets().list(providerRootDir);
        }
        catch (IOException e)
        {
            Log.e(TAG, "There was an error obtaining the list of custom provider xml files from assets directory.");

            e.printStackTrace();
        }

        // Each file is parsed on its own, so an exception in one file does not stop the others.
        for (String providerFile : providersFiles)
        {
            try
            {
                // The path is relative to assets, for example "providers/foo.xml", because the
                // parser opens it through the asset manager.
                allProviders.addAll(providerParser.parseProviders(providerRootDir + "/" + providerFile));
            }
            catch (XmlPullParserException e)
            {
                Log.e(TAG, "Error translating file");

                e.printStackTrace();
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error translating file");

                e.printStackTrace();
            }
            catch (ContextException e)
            {
                // Verification failures are logged without a stack trace.
                Log.e(TAG, "Error verifying descriptor");
            }
        }

        // The list is empty when no file yields a descriptor.
        return allProviders;
    }
}
