/*
 * Reads provider definitions from an XML asset into ProviderEntry objects. openParser loads the
 * whole asset into memory and returns a pull parser over it. parseProviders then walks the events,
 * starting an entry at each Provider tag and filling it from ContextType and PushToCloudSensing
 * children. Each entry is added to the list when its Provider tag closes.
 */
package com.intel.context.strategy;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML Parser class for Provider XML file
 * 
 *
 */
public final class ProviderConfigParser{
	private final static String TAG = "com.intel.context.b.a.b";
	private Context context;
	
    /**
     * Constructor with application context
     * @param appContext application context, must not be null
     */
	public ProviderConfigParser(Context appContext){
		if(appContext == null){
			throw new IllegalArgumentException("appContext parameter can not be null");
		}
		
		context = appContext;
	}
    
    /**
     * Method for parsing providers list XML
     * @param fileName asset file name
     * @return A {@link ArrayList} of {@link ProviderEntry}, or null if no parser could be obtained
     * @throws IOException
     * @throws XmlPullParserException
     */
    public final ArrayList<ProviderEntry> parseProviders(String fileName) throws IOException, XmlPullParserException {
    	
        // Null here means the factory could not make a parser. A missing or unreadable asset
        // throws IOException instead.
        XmlPullParser parser = openParser(fileName);
       
        ArrayList<ProviderEntry> provider_objects = null;
        
        if(parser == null){return null;}
        
        ProviderEntry entry = null;

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
        	
            switch(eventType) {
            
                case XmlPullParser.START_DOCUMENT:
                	// The list is created at START_DOCUMENT, so a document without Provider
                	// elements yields an empty list.
                	provider_objects  = new ArrayList<ProviderEntry>();
                    break;
                    
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    // Tag names match case-insensitively, and child tags are ignored until the
                    // first Provider opens.
                    if (tagName.equalsIgnoreCase("Provider")) {
                        entry = new ProviderEntry();                        
                    } else if (entry != null) {
                        if (tagName.equalsIgnoreCase("ContextType")) {
                        	// nextText reads the element's text and leaves the parser on its end
                        	// tag, which next() below then moves past.
                        	String field_identifier = parser.nextText();
                        	entry.loadContextType(field_identifier);
                        } else if (tagName.equalsIgnoreCase("PushToCloudSensing")) {
                            // Boolean.valueOf gives true only for "true" in any letter case; any
                            // other text gives false.
                            entry.setPushToCloudSensing(Boolean.valueOf(parser.nextText()) );
                        }                        
                    }
                    break;
                    
                case XmlPullParser.END_TAG:
                    String endName = parser.getName();
                    if (endName.equalsIgnoreCase("Provider") && entry != null) {
                    	provider_objects.add(entry);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return provider_objects;
    }

    /*
     * 
     * Method for opening provider configuration file 
     * 
     */
    private XmlPullParser openParser(String fileName) throws IOException, XmlPullParserException {
    	XmlPullParser parser = null;
    	try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			// A factory failure is logged and becomes a null return rather than an exception.
			Log.e(TAG,"There was an error obtaining xml parser from factory.");
			e.printStackTrace();
		}
    	
    	//If there was an error obtaining the parser return
    	if(parser == null){return null;}
        
		try {
			// The asset is copied into memory in 4096-byte chunks and the stream is closed in
			// finally, so the parser reads from a byte array.
			InputStream stream = context.getAssets().open(fileName);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			try {
				byte[] chunk = new byte[4096];
				int count;
				while ((count = stream.read(chunk)) != -1) {
					buffer.write(chunk, 0, count);
				}
			} finally {
				stream.close();
			}

			// With namespace processing off, tag names are matched exactly as written.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect it from the input.
			parser.setInput(new ByteArrayInputStream(buffer.toByteArray()), null);
		} catch (IOException e) {
			Log.e(TAG, "Error opening file");
			throw e;
		} catch (XmlPullParserException e2) {
			Log.e(TAG, "Error while setting parser");
			throw e2;
		}

        return parser;
    }
}
