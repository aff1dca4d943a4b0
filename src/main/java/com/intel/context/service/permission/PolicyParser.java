/*
 * Reads a small XACML-style policy with an XML pull parser: the root Policy gives the policy id,
 * its Target's AllOf/Match values become a list of resource identifiers, and its Rule gives the
 * effect plus a map of named attributes taken from Match elements. Each parse method starts on its
 * element's start tag and returns on that element's end tag, which lets every enclosing loop step
 * straight to the next sibling; unwanted elements go through skipElement. Results sit in fields
 * read by the getters after parseXml, and a later parse only overwrites them, never resets them.
 */
package com.intel.context.service.permission;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manages the parsing of a short set of rules saved as a xacml file.
 *
 */
public final class PolicyParser {

	/**
	 * Effect attribute of the last Rule parsed; it starts empty, so isPermit is false until a Rule
	 * is read.
	 */
	private String effect;
	private String policyId;
	/**
	 * Values from the last AnyOf of the Policy Target, without duplicates; null until set, and set
	 * back to null by a Target with no AnyOf.
	 */
	private List<String> targetValues;
	private Map<String, String> ruleAttributes;
	/**
	 * Set only when a Match reads the API AttributeValue before its designator, see parseMatch;
	 * the getters also fall back to ruleAttributes.
	 */
	private boolean subscriptionApi;
	private boolean historicalApi;
	
    //We don't use namespaces
    private static final String ns = null;

	public PolicyParser() {
		super();
		this.effect = "";
		this.policyId = "";
		this.targetValues = null;
		this.ruleAttributes = null;
		this.subscriptionApi = false;
		this.historicalApi = false;
	}
	
    /**
     * The string becomes bytes in the platform default charset and the null encoding lets the
     * parser choose one; nextTag must then land on the root start tag, which parsePolicy requires
     * to be Policy.
     */
    public final void parseXml(String data)  throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new ByteArrayInputStream(data.getBytes()), null);
		parser.nextTag();
		this.parsePolicy(parser);
    }
    
    public final boolean isPermit(){
    	if (this.effect.equals("Permit"))
    		return true;
    	else
    		return false;
    }
    public final String getPolicyId() {
		return policyId;
	}
	public final List<String> getTargetValues() {
		return targetValues;
	}
	public final Map<String, String> getRuleAttributes() {
		return ruleAttributes;
	}
	
	/**
	 * For example, with no flag set but ruleAttributes holding API=SUBSCRIPTION this returns true;
	 * an API value of HISTORICAL makes isHistoricalApi true instead.
	 */
	public final boolean isSubscriptionApi() {
		boolean subscription = this.subscriptionApi;
		if (!subscription && this.ruleAttributes != null) {
			String api = this.ruleAttributes.get("API");
		    if (api != null)
		        subscription = api.equals("SUBSCRIPTION");
		}
		return subscription;
	}
	
	public final boolean isHistoricalApi() {
		boolean historical = this.historicalApi;
		if (!historical && this.ruleAttributes != null) {
			String api = this.ruleAttributes.get("API");
		    if (api != null)
		        historical = api.equals("HISTORICAL");
		}
		return historical;
	}
	
	/**
	 * Parses the policy tag from the xml rule
	 * 
	 * @param parser parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parsePolicy(XmlPullParser parser) throws XmlPullParserException, IOException {
	    
	    // ns is null, so require checks only the event type and the element name.
	    parser.require(XmlPullParser.START_TAG, ns, "Policy");
	    this.policyId = parser.getAttributeValue(null, "PolicyId");
	    // Each pass either skips a non-start event or consumes one whole child up to its end tag,
	    // so the loop stops on the Policy end tag.
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("Target")) {
	            parser.require(XmlPullParser.START_TAG, ns, "Target");
	            List<String> values = null;
	            while (parser.next() != XmlPullParser.END_TAG) {
	                if (parser.getEventType() != XmlPullParser.START_TAG) {
	                    continue;
	                }
	                if (parser.getName().equals("AnyOf")) {
	                    parser.require(XmlPullParser.START_TAG, ns, "AnyOf");
	                    // A new list per AnyOf means only the last AnyOf in the Target reaches
	                    // targetValues.
	                    values = new ArrayList<String>();
	                    while (parser.next() != XmlPullParser.END_TAG) {
	                        if (parser.getEventType() != XmlPullParser.START_TAG) {
	                            continue;
	                        }
	                        if (parser.getName().equals("AllOf")) {
	                            String value = parseAllOf(parser);
	                            // Duplicate identifiers are dropped; a null from an AllOf without
	                            // a Match is added once like any other value.
	                            if (!values.contains(value))
	                                values.add(value);
	                        } else {
	                            skipElement(parser);
	                            parser.getName();
	                        }
	                    }
	                } else {
	                    skipElement(parser);
	                }
	            }
	            this.targetValues = values;
	        } else if (name.equals("Rule")) {
	            // A later Rule replaces both ruleAttributes and the effect of an earlier one.
	            this.ruleAttributes = parseRule(parser);
	        } else {
	            skipElement(parser);
	        }
	    }
	}

	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
	    if (parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    // Counts nesting from the current start tag; for <a><b/></a> the events START b, END b,
	    // END a take depth from 1 to 2, 1, 0, leaving the parser on a's end tag.
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	}

	private String parseAllOf(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, ns, "AllOf");
	    String value = null;
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        if (parser.getName().equals("Match")) {
	            parser.require(XmlPullParser.START_TAG, ns, "Match");
	            // Each Match resets value, so the AllOf yields its last Match's value, or null if
	            // it has none.
	            value = null;
	            while (parser.next() != XmlPullParser.END_TAG) {
	                if (parser.getEventType() != XmlPullParser.START_TAG) {
	                    continue;
	                }
	                String name = parser.getName();
	                if (name.equals("AttributeValue")) {
	                    value = parseAttributeValue(parser);
	                } else if (name.equals("AttributeDesignator")) {
	                    String attributeName = parseAttributeName(parser);
	                    // A designator that does not map to IDENTIFIER rejects the whole policy
	                    // with an unchecked exception, which parseXml does not declare.
	                    if (!attributeName.equals("IDENTIFIER")) {
	                        throw new RuntimeException("Invalid policy");
	                    }
	                } else {
	                    skipElement(parser);
	                }
	            }
	        } else {
	            skipElement(parser);
	        }
	    }
	    return value;
	}

	private String parseAttributeValue(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, ns, "AttributeValue");
	    String value = "";
	    // Text yields that text and nextTag moves on to the end tag; an empty element is already
	    // at its end tag and yields an empty string; a child element makes the require below
	    // throw.
	    if (parser.next() == XmlPullParser.TEXT) {
	        value = parser.getText();
	        parser.nextTag();
	    }
	    parser.require(XmlPullParser.END_TAG, ns, "AttributeValue");
	    return value;
	}

	private HashMap<String, String> parseRule(XmlPullParser parser) throws XmlPullParserException,IOException {
	    HashMap<String, String> map = null;
	    parser.require(XmlPullParser.START_TAG, ns, "Rule");
	    this.effect = parser.getAttributeValue(null, "Effect");
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("Target")) {
	            parser.require(XmlPullParser.START_TAG, ns, "Target");
	            // map is reset at each Target and each AnyOf and replaced for each AllOf, so the
	            // result comes from the last AllOf of the last AnyOf of the last Target, or is
	            // null when there is none.
	            map = null;
	            while (parser.next() != XmlPullParser.END_TAG) {
	                if (parser.getEventType() != XmlPullParser.START_TAG) {
	                    continue;
	                }
	                if (parser.getName().equals("AnyOf")) {
	                    parser.require(XmlPullParser.START_TAG, ns, "AnyOf");
	                    map = null;
	                    while (parser.next() != XmlPullParser.END_TAG) {
	                        if (parser.getEventType() != XmlPullParser.START_TAG) {
	                            continue;
	                        }
	                        if (parser.getName().equals("AllOf")) {
	                            parser.require(XmlPullParser.START_TAG, ns, "AllOf");
	                            map = new HashMap<String, String>();
	                            while (parser.next() != XmlPullParser.END_TAG) {
	                                if (parser.getEventType() != XmlPullParser.START_TAG) {
	                                    continue;
	                                }
	                                if (parser.getName().equals("Match")) {
	                                    // Matches within one AllOf merge; a later Match with the
	                                    // same attribute name overwrites the earlier value.
	                                    map.putAll(parseMatch(parser));
	                                } else {
	                                    skipElement(parser);
	                                }
	                            }
	                        } else {
	                            skipElement(parser);
	                            parser.getName();
	                        }
	                    }
	                } else {
	                    skipElement(parser);
	                }
	            }
	        } else {
	            skipElement(parser);
	        }
	    }
	    return map;
	}

	private HashMap<String, String> parseMatch(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, ns, "Match");
	    HashMap<String, String> map = new HashMap<String, String>();
	    String attributeName = "";
	    String attributeValue = "";
	    while (parser.next() != XmlPullParser.END_TAG) {
	        if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
	        String name = parser.getName();
	        if (name.equals("AttributeValue")) {
	            attributeValue = parseAttributeValue(parser);
	        } else if (name.equals("AttributeDesignator")) {
	            attributeName = parseAttributeName(parser);
	            // The flags depend on order: attributeValue is still empty unless the
	            // AttributeValue came before this designator, whereas the map entry below uses the
	            // final values either way.
	            if (attributeName.equals("API")) {
	                if (attributeValue.equals("SUBSCRIPTION"))
	                    this.subscriptionApi = true;
	                else if (attributeValue.equals("HISTORICAL"))
	                    this.historicalApi = true;
	            }
	        } else {
	            skipElement(parser);
	        }
	    }
	    // Designators with no known mapping are not stored; a Match with no designator keeps the
	    // initial name and is still stored.
	    if (!attributeName.equals("UNKNOWN")) {
	        map.put(attributeName, attributeValue);
	    }
	    return map;
	}

	private String parseAttributeName(XmlPullParser parser) throws XmlPullParserException, IOException {
	    parser.require(XmlPullParser.START_TAG, ns, "AttributeDesignator");
	    // Both attributes must be present; the chain compares category and id against each known
	    // pair and falls to UNKNOWN otherwise, e.g. the resource category with the context-id
	    // attribute gives IDENTIFIER, the only name parseAllOf accepts.
	    String category = parser.getAttributeValue(null, "Category");
	    String id = parser.getAttributeValue(null, "AttributeId");
	    String name = category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:access-subject") 
	                && id.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id") ? "USER"
	                : category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase") 
	                && id.equals("urn:oasis:names:tc:xacml:1.0:subject:subject-id") ? "requesterApplication"
	                : category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:action") 
	                && id.equals("urn:oasis:names:tc:xacml:1.0:action:action-id") ? "API"
	                : category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource") 
	                && id.equals("urn:intel:cac:4.0:resource:owner-id") ? "OWNER"
	                : category.equals("urn:oasis:names:tc:xacml:1.0:subject-category:codebase") 
	                && id.equals("urn:intel:cac:4.0:signature:X509Certificate") ? "CERTIFICATE"
	                : category.equals("urn:oasis:names:tc:xacml:3.0:attribute-category:resource") 
	                && id.equals("urn:intel:cac:4.0:resource:context-id") ? "IDENTIFIER" : "UNKNOWN" ;

	    // Moves to the designator's own end tag, as every helper must before returning; this
	    // assumes the designator has no text or child elements.
	    parser.nextTag();
	    return name;
	}
}
