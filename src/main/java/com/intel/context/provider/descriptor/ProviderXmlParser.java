package com.intel.context.provider.descriptor;

import android.content.Context;
import android.util.Log;

import com.intel.context.exception.ContextException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the xml descriptor files of the different providers and deserializes the information to a
 * ProviderDescriptor object.
 */
public final class ProviderXmlParser
{
    private static final String TAG = "com.intel.context.provider.b.c";
    private Context appContext;

    /**
     * Creates the object.
     *
     * @param  appContext The Application Context. Cannot be null.
     */
    public ProviderXmlParser(Context appContext)
    {
        if (appContext == null)
        {
            throw new IllegalArgumentException("appContext parameter can not be null");
        }

        this.appContext = appContext;
    }

    /**
     * Parses the xml file provided and returns the descriptors of the providers found.
     *
     * @param xmlFilePath The path of the XML file to parse.
     * @return An <i>ArrayList</i> with the providers found in the XML file.
     * @throws ContextException An <i>Exception</i> with a custom message.
     * @throws IOException Signals that an I/O exception of some sort has occurred.
     * @throws XmlPullParserException XML pull parser exception
     *
     * @see #openParser(String)
     */
    public final ArrayList<ProviderDescriptor> parseProviders(String xmlFilePath)
            throws ContextException, IOException, XmlPullParserException
    {
        // Descriptors are collected only on a closing Provider tag. Tag names are compared
        // ignoring case, so "provider" and "PROVIDER" also match.
        XmlPullParser parser = null;
        ArrayList<ProviderDescriptor> providers = null;
        ProviderDescriptor provider = null;

        parser = openParser(xmlFilePath);

        // Null is returned only when the factory gave no parser. A freshly set input starts on
        // START_DOCUMENT, which creates the list below.
        if (parser == null)
        {
            return null;
        }

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlPullParser.START_DOCUMENT:

                    providers = new ArrayList<ProviderDescriptor>();
                    break;

                case XmlPullParser.START_TAG:

                    String currentTag = parser.getName();

                    if (currentTag.equalsIgnoreCase("Provider"))
                    {
                        // A new Provider tag replaces the current descriptor, so a Provider opened
                        // before the previous one closes discards the earlier one.
                        provider = new ProviderDescriptor();
                    }
                    else
                    {
                        // Child tags seen before the first Provider tag are ignored. Unknown tags
                        // inside a Provider are skipped, but their children are still visited.
                        if (provider != null)
                        {
                            if (currentTag.equalsIgnoreCase("URN"))
                            {
                                // nextText consumes the text and the matching end tag, so these
                                // child tags never reach the END_TAG case. An element with nested
                                // elements makes it throw.
                                provider.setUrn(parser.nextText());
                            }
                            else if (currentTag.equalsIgnoreCase("Class"))
                            {
                                provider.setClassName(parser.nextText());
                            }
                            else if (currentTag.equalsIgnoreCase("Description"))
                            {
                                // The description is read but not kept.
                                parser.nextText();
                            }
                            else if (currentTag.equalsIgnoreCase("Library"))
                            {
                                provider.setLibrary(parser.nextText());
                            }
                            else if (currentTag.equalsIgnoreCase("ItemClass"))
                            {
                                provider.setItemClass(parser.nextText());
                            }
                            else if (currentTag.equalsIgnoreCase("PushToCloudSensing"))
                            {
                                // Boolean.valueOf is true only for "true" in any case. Anything
                                // else, including empty text, gives false.
                                provider.setPushToCloudSensing(Boolean.valueOf(parser.nextText()));
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:

                    String endTag = parser.getName();

                    // A descriptor is added once for each closing Provider tag.
                    if (endTag.equalsIgnoreCase("Provider") && (provider != null))
                    {
                        providers.add(provider);
                    }
                    break;

                default:

                    break;
            }

            eventType = parser.next();
        }

        return providers;
    }

    /**
     * Opens the XML parser of the asset file located at the path provided by the argument.
     *
     * @param  xmlPath The path of the XML file.
     * @return The created xml parser or null if no parser could be obtained from the factory.
     * @throws IOException Signals that an I/O exception of some sort has occurred.
     * @throws XmlPullParserException An XML pull parser exception.
     */
    private XmlPullParser openParser(String xmlPath) throws IOException, XmlPullParserException
    {
        // Factory failure is logged and turns into a null result. Errors opening the asset or
        // setting the input are logged and rethrown to the caller.
        XmlPullParser parser = null;

        try
        {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        }
        catch (XmlPullParserException e)
        {
            Log.e(TAG, "There was an error obtaining xml parser from factory.");
            e.printStackTrace();
        }

        if (parser != null)
        {
            try
            {
                InputStream inputStream;
                InputStream assetStream = appContext.getAssets().open(xmlPath);

                try
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int read;

                    while ((read = assetStream.read(chunk)) != -1)
                    {
                        buffer.write(chunk, 0, read);
                    }

                    inputStream = new ByteArrayInputStream(buffer.toByteArray());
                }
                finally
                {
                    assetStream.close();
                }

                // With namespaces off, getName returns the tag as written, including any prefix. A
                // null encoding lets the parser detect it from the document.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
            }
            catch (IOException e)
            {
                Log.e(TAG, "Error opening file");
                throw e;
            }
            catch (XmlPullParserException e)
            {
                Log.e(TAG, "Error while setting parser");

                throw e;
            }
        }

        return parser;
    }
}
