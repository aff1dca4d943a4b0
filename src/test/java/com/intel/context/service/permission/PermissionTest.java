/*
 * Checks that PolicyParser reads a policy's id, its target's context identifiers, the rule's
 * effect and its match attributes, and that it rejects a PolicySet root or a policy target that
 * matches an action. The same test builds a permission request from a resource map and reads a
 * permission response back into allow and deny permissions. The helper match builds each XACML
 * Match element that the policies are made of.
 */
package com.intel.context.service.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Access policies and the permission request and response messages.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Category URNs placed on AttributeDesignator elements; the parser chooses a match's attribute
     * key from the category together with the AttributeId.
     */
    private static final String RESOURCE = "urn:oasis:names:tc:xacml:3.0:attribute-category:resource";
    private static final String CODEBASE = "urn:oasis:names:tc:xacml:1.0:subject-category:codebase";
    private static final String ACTION = "urn:oasis:names:tc:xacml:3.0:attribute-category:action";

    @Test
    public void readsPoliciesAndPermissionMessages() throws Exception {
        PolicyParser parser = new PolicyParser();
        // The policy target has two AllOf entries, each matching one context id, and the rule has
        // three matches: the action, the codebase subject and the access subject.
        parser.parseXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<Policy PolicyId=\"p1\" RuleCombiningAlgId=\"deny-overrides\">\n"
                + "  <Description>temperature for one app</Description>\n"
                + "  <Target><AnyOf>\n"
                + "    <AllOf>" + match("urn:x:temp", RESOURCE, "urn:intel:cac:4.0:resource:context-id") + "</AllOf>\n"
                + "    <AllOf>" + match("urn:x:humidity", RESOURCE, "urn:intel:cac:4.0:resource:context-id") + "</AllOf>\n"
                + "  </AnyOf></Target>\n"
                + "  <Rule RuleId=\"r1\" Effect=\"Permit\"><Target><AnyOf><AllOf>\n"
                + match("SUBSCRIPTION", ACTION, "urn:oasis:names:tc:xacml:1.0:action:action-id")
                + match("com.example.app", CODEBASE, "urn:oasis:names:tc:xacml:1.0:subject:subject-id")
                + match("alice", "urn:oasis:names:tc:xacml:1.0:subject-category:access-subject",
                        "urn:oasis:names:tc:xacml:1.0:subject:subject-id")
                + "  </AllOf></AnyOf></Target></Rule>\n"
                + "</Policy>");
        assertEquals("p1", parser.getPolicyId());
        // Target values come back in document order, one for each AllOf.
        assertEquals(Arrays.asList("urn:x:temp", "urn:x:humidity"), parser.getTargetValues());
        Map<String, String> attributes = parser.getRuleAttributes();
        // The rule's matches come back under short keys: the action-id match under API, the
        // codebase subject-id under requesterApplication, and the access-subject subject-id under
        // USER.
        assertEquals("SUBSCRIPTION", attributes.get("API"));
        assertEquals("com.example.app", attributes.get("requesterApplication"));
        assertEquals("alice", attributes.get("USER"));
        assertTrue(parser.isPermit());
        assertTrue(parser.isSubscriptionApi());
        assertFalse(parser.isHistoricalApi());

        // LinkedHashMap keeps insertion order, which is why permissions index 0 is /temp and index
        // 1 is /humidity below.
        Map<String, Boolean> resources = new LinkedHashMap<String, Boolean>();
        resources.put("/temp", true);
        resources.put("/humidity", false);
        // The same action list goes to each resource: a true entry lists it under access and a
        // false entry under noaccess. With the empty string among the arguments, the request has
        // no requesterCertificate key.
        JSONObject request = new JSONObject(new PermissionRequest("42", "Thermo", "com.example.app", "",
                "alice", resources, Arrays.asList("read", "create")).toString()).getJSONObject("data");
        assertEquals("42", request.getString("id"));
        assertEquals("Thermo", request.getString("applicationDisplayName"));
        assertFalse(request.has("requesterCertificate"));
        JSONArray permissions = request.getJSONArray("permissions");
        assertEquals("/temp", permissions.getJSONObject(0).getString("resourceUri"));
        assertEquals("[\"read\",\"create\"]", permissions.getJSONObject(0).getJSONArray("access").toString());
        assertEquals("[\"read\",\"create\"]", permissions.getJSONObject(1).getJSONArray("noaccess").toString());

        PermissionResponse response = new PermissionResponse("{\"data\":{\"id\":\"42\",\"requesterUser\":\"alice\","
                + "\"permissions\":[{\"resourceUri\":\"/temp\",\"access\":[\"read\",\"delete\"]},"
                + "{\"resourceUri\":\"/humidity\",\"noaccess\":[\"create\",\"read\"]}]}}");
        assertEquals("42", response.getId());
        assertEquals("alice", response.getRequesterUser());
        // The response has no requesterApplication field, and it reads as an empty string rather
        // than null.
        assertEquals("", response.getRequesterApplication());
        Map<String, ResourcePermission> granted = response.parsePermissions();
        assertTrue(granted.get("/temp") instanceof AllowPermission);
        // Of the granted read and delete only read comes back, while the deny list keeps both of
        // its entries in their given order.
        assertEquals(Collections.singletonList("read"), granted.get("/temp").getPermissions());
        assertTrue(granted.get("/humidity") instanceof DenyPermission);
        assertEquals(Arrays.asList("create", "read"), granted.get("/humidity").getPermissions());
    }

    @Test
    public void policyParsingRules() throws Exception {
        // the root must be a Policy
        try {
            // A root other than Policy is rejected with XmlPullParserException.
            new PolicyParser().parseXml("<PolicySet PolicyId=\"s\"/>");
            fail("PolicySet accepted");
        } catch (XmlPullParserException expected) {
        }
        // a policy target may only match context identifiers
        try {
            // An action match inside the policy target fails with a RuntimeException whose message
            // is exactly "Invalid policy".
            new PolicyParser().parseXml("<Policy PolicyId=\"p\"><Target><AnyOf><AllOf>"
                    + match("SUBSCRIPTION", ACTION, "urn:oasis:names:tc:xacml:1.0:action:action-id")
                    + "</AllOf></AnyOf></Target></Policy>");
            fail("action matched in the policy target");
        } catch (RuntimeException expected) {
            assertEquals("Invalid policy", expected.getMessage());
        }
        // a Deny rule on the historical API; unknown designators are left out of the attributes
        PolicyParser parser = new PolicyParser();
        // The rule has three matches, but the urn:example:other designator maps to no key, so only
        // the action (API) and owner-id (OWNER) entries remain, giving the size of 2 asserted
        // below.
        parser.parseXml("<Policy PolicyId=\"p2\"><Rule Effect=\"Deny\"><Target><AnyOf><AllOf>"
                + match("HISTORICAL", ACTION, "urn:oasis:names:tc:xacml:1.0:action:action-id")
                + match("x", RESOURCE, "urn:example:other")
                + match("intel", RESOURCE, "urn:intel:cac:4.0:resource:owner-id")
                + "</AllOf></AnyOf></Target></Rule></Policy>");
        assertFalse(parser.isPermit());
        assertTrue(parser.isHistoricalApi());
        assertFalse(parser.isSubscriptionApi());
        // A policy without a Target gives null target values, not an empty list.
        assertNull(parser.getTargetValues());
        assertEquals(2, parser.getRuleAttributes().size());
        assertEquals("intel", parser.getRuleAttributes().get("OWNER"));
    }

    /**
     * Values and URNs are joined into the XML as they are, with no escaping, so they must be text
     * that needs no escaping in XML.
     */
    private static String match(String value, String category, String id) {
        return "<Match MatchId=\"urn:oasis:names:tc:xacml:1.0:function:string-equal\">"
                + "<AttributeValue DataType=\"http://www.w3.org/2001/XMLSchema#string\">" + value + "</AttributeValue>"
                + "<AttributeDesignator Category=\"" + category + "\" AttributeId=\"" + id + "\""
                + " DataType=\"http://www.w3.org/2001/XMLSchema#string\" MustBePresent=\"false\"/></Match>";
    }
}
