/*
 * Base of the stream nodes. It holds the name, mode and callback a node is built with, plus the
 * stream settings that applyOptions parses from a JSON options string and that the subclasses'
 * startStream passes to their back end. Subclasses supply the stream itself through startStream,
 * stopStream, getFd, isAvailable and mapFdJson. The static helpers test and split argument strings
 * containing nested parentheses and quotes.
 */
package com.intel.aware.csp.datalooper.v2;

import android.os.ParcelFileDescriptor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public abstract class DataNode {
    /* =============== Static Methods =============== */
    //==============================================================================================
    public static boolean isParenthesized(String str) {
        // Example: "((a))" gives true, while "(a)(b)" starts and ends with parentheses but its
        // first group closes at index 2, before the end, so it gives false.
        if (str.startsWith("(") && str.endsWith(")")) {
            int level = 0;
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c == '(') level++;
                if (c == ')') {
                    level--;
                    if (level == 0 && i == str.length() - 1) {
                        return true;
                    }
                    else if (level == 0) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits at top-level commas, ignoring commas inside parentheses or single quotes.
     */
    public static Object[] splitArgs(String str) {
        List<String> list = new ArrayList<String>();
        int last = 0;
        int level = 0;
        int quote = 0;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only the parity of quotes counts, so commas and parentheses between an odd quote and
            // the next one are ignored; for example, "a,(b,c),'d,e'" gives "a", "(b,c)" and
            // "'d,e'".
            if (c == '\'') {
                quote++;
            }
            if (quote % 2 == 0) {
                if (c == '(') {
                    level++;
                }
                if (c == ')') {
                    level--;
                }
                if (c == ',' && level == 0) {
                    list.add(str.substring(last, i));
                    last = i + 1;
                }
            }
        }
        // The text after the last top-level comma is always added, so an empty string yields one
        // empty element.
        list.add(str.substring(last));

        return list.toArray();
    }

    /**
     * Defaults that hold until applyOptions runs; null options leave them untouched.
     */
    protected int shapeRate = 1;
    protected int sessionState = 0;
    protected String properties = null;
    protected int shapeContent = 0;

    protected final int mode;
    protected final String name;
    /**
     * Opened by the service-backed subclasses in startStream and set back to null when they close
     * it.
     */
    protected ParcelFileDescriptor.AutoCloseInputStream inputStream;

    public DataNode(String name, int mode, NodeCallback handler) {
        this.name = name;
        this.mode = mode;

        listener = handler;
    }

    /* =============== Fields =============== */
    //==============================================================================================
    private NodeCallback listener;

    /* =============== APIs =============== */
    //==============================================================================================
    public final NodeCallback getListener() {
        return listener;
    }

    public final void applyOptions(String options) throws Exception {
        if (options == null) {
            return;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(options).getAsJsonObject();

            // Each call resets both shape values first, so a key missing now cannot keep a value
            // from an earlier call.
            shapeContent = 0;
            if (jo.has("shCont")) {
                shapeContent = jo.get("shCont").getAsInt();
            }

            shapeRate = 1;
            if (jo.has("shRate")) {
                shapeRate = jo.get("shRate").getAsInt();
            }

            /* remove non-property options */
            jo.remove("shCont");
            jo.remove("shRate");

            // Example: {"shRate":10,"k":"v"} sets shapeRate 10, shapeContent 0 and properties
            // {"k":"v"}, while {"shRate":10} alone leaves properties null.
            if (jo.entrySet().size() > 0) {
                properties = jo.toString();
            }
            else {
                properties = null;
            }
            sessionState = 0;
        } catch (Exception e) {
            // Parse errors, including options that are not a JSON object, are thrown wrapped.
            throw new Exception(e);
        }
    }

    abstract public void startStream() throws Exception;
    abstract public void stopStream() throws Exception;
    abstract public Integer getFd();
    abstract public boolean isAvailable();
    abstract public String mapFdJson(int fd, String name);
}
