/*
 * Stand-in for the context cloud services that com.intel.common.Settings points at (token,
 * context states, historical items, watches, behaviour). A small HTTP server on loopback that
 * keeps in memory what the SDK sends and answers queries from that. Start it with start(port)
 * (or main), then set the system property "intel.cloud.url" to getUrl().
 * Settings the run supplies: "intel.cloud.refreshTokens" = refreshToken:user[,...] (refresh
 * tokens the server accepts) and "intel.cloud.places" = path of a JSON array of visited places
 * [{"poiType","lat","lon","cuisine","price","visits"}], the source of the behaviour answers.
 */
package com.intel.internal.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle routes each request by path and method while holding the instance lock, so the token,
 * state, history, watch and model maps need no other guarding. A JSONException becomes a 400
 * answer and any other RuntimeException a 500. Token exchange, watches and the two behaviour
 * queries need no access token. Every other path needs a Bearer token that token issued and that
 * has not yet expired. A refresh token works once, because token swaps it for a new one each time
 * it issues an access token. Historical queries filter on the query parameters and on a
 * MongoDB-style $filter, then sort by $orderby and page by $offset and $limit, adding next and
 * previous links. A newitems poll returns the items posted since the last watch was created or the
 * last poll.
 */
public final class CloudServer {
    private static final String ACTIVITY_TYPE = "urn:x-intel:context:type:device:activity:recognition";
    private static final int PAGE_SIZE = 20;
    private static final long TOKEN_LIFETIME_MS = 3600 * 1000L;

    private final HttpServer server;
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, Long> accessExpiry = new HashMap<String, Long>();
    /** Latest state per user, device and type. */
    private final Map<String, JSONObject> states = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> historical = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> watches = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONArray> models = new HashMap<String, JSONArray>();
    private JSONArray places = new JSONArray();
    private int watchCursor = 0;
    private int nextId = 1;

    private CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        String grants = System.getProperty("intel.cloud.refreshTokens", "");
        for (String grant : grants.split(",")) {
            String[] parts = grant.split(":");
            if (parts.length == 2) {
                addRefreshToken(parts[0], parts[1]);
            }
        }
        String placesFile = System.getProperty("intel.cloud.places");
        if (placesFile != null) {
            try {
                places = new JSONArray(new String(Files.readAllBytes(Paths.get(placesFile)), "UTF-8"));
            } catch (JSONException e) {
                throw new IOException("Invalid places file: " + e.getMessage());
            }
        }
    }

    /**
     * Starts a server on the loopback interface.
     * @param port Port, 0 for any free one
     */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer(port);
        cloud.server.start();
        return cloud;
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        System.out.println("Cloud stand-in listening on " + cloud.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Accepts a refresh token, issued to the user, at the token end point. */
    public synchronized void addRefreshToken(String refreshToken, String user) {
        refreshTokens.put(refreshToken, user);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject body = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            String text = read(exchange.getRequestBody());
            synchronized (this) {
                if (path.equals("/oauth/token") && method.equals("POST")) {
                    body = token(parse(text));
                    status = body.has("access_token") ? 200 : 400;
                } else if (path.startsWith("/watches")) {
                    body = new JSONObject();
                    status = watch(method, path.substring("/watches".length()), text, body);
                } else if (path.equals("/behavior/nextdestinations")) {
                    body = nextDestinations(params);
                    status = 200;
                } else if (path.equals("/behavior/poiweights")) {
                    body = poiWeights(params);
                    status = 200;
                } else {
                    String user = user(exchange.getRequestHeaders().getFirst("Authorization"));
                    if (user == null) {
                        body = error("invalid_token");
                        status = 401;
                    } else if (path.equals("/context/states") && method.equals("PUT")) {
                        putStates(user, new JSONObject(text));
                        status = 204;
                    } else if (path.equals("/context/states") && method.equals("GET")) {
                        body = getStates(user, params);
                        status = 200;
                    } else if (path.equals("/historical/items") && method.equals("POST")) {
                        body = postHistorical(user, new JSONObject(text));
                        status = 201;
                    } else if (path.equals("/historical/items") && method.equals("GET")) {
                        String host = exchange.getRequestHeaders().getFirst("Host");
                        body = queryHistorical(user, params, "http://" + host + path);
                        status = 200;
                    } else if (path.equals("/behavior/predictionmodel")) {
                        body = predictionModel(user, method, text);
                        status = 200;
                    } else {
                        body = error("not_found");
                        status = 404;
                    }
                }
            }
        } catch (JSONException e) {
            body = error("invalid_request: " + e.getMessage());
            status = 400;
        } catch (RuntimeException e) {
            body = error("server_error: " + e);
            status = 500;
        }
        byte[] out = body == null ? new byte[0] : body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        }
        exchange.close();
    }

    // ---- tokens ----

    private JSONObject token(Map<String, List<String>> form) throws JSONException {
        String refresh = first(form, "refresh_token");
        if (!"refresh_token".equals(first(form, "grant_type")) || !refreshTokens.containsKey(refresh)) {
            return error("invalid_grant");
        }
        String user = refreshTokens.remove(refresh);
        String access = UUID.randomUUID().toString();
        String newRefresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        accessExpiry.put(access, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        refreshTokens.put(newRefresh, user);
        JSONObject json = new JSONObject();
        json.put("access_token", access);
        json.put("token_type", "Bearer");
        json.put("expires_in", TOKEN_LIFETIME_MS / 1000);
        json.put("refresh_token", newRefresh);
        return json;
    }

    private String user(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        String access = authorization.substring("Bearer ".length());
        Long expiry = accessExpiry.get(access);
        return expiry != null && expiry > System.currentTimeMillis() ? accessTokens.get(access) : null;
    }

    // ---- context states ----

    private void putStates(String user, JSONObject body) throws JSONException {
        String device = body.getJSONObject("owner").getJSONObject("device").getString("runtime");
        JSONArray list = body.getJSONArray("states");
        for (int i = 0; i < list.length(); i++) {
            JSONObject state = list.getJSONObject(i);
            state.put("device", device);
            String key = user + "|" + device + "|" + state.getString("type");
            // A type's current state is its latest by dateTime (fixed-width GMT text), whatever order
            // a batch brings; an older one arriving later does not replace it (the history keeps all
            // that the SDK posts there).
            if (!states.containsKey(key) || states.get(key).optString("dateTime").compareTo(state.optString("dateTime")) <= 0) {
                states.put(key, state);
            }
        }
    }

    private JSONObject getStates(String user, Map<String, List<String>> params) throws JSONException {
        String filterText = first(params, "$filter");
        JSONObject filter = filterText == null ? new JSONObject() : new JSONObject(filterText);
        JSONArray items = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : states.entrySet()) {
            JSONObject state = entry.getValue();
            if (entry.getKey().startsWith(user + "|")
                    && listed(filter.optJSONArray("types"), state.optString("type"))
                    && listed(filter.optJSONArray("devices"), state.optString("device"))
                    && listed(filter.optJSONArray("activities"), state.optString("activity"))) {
                JSONObject copy = new JSONObject(state.toString());
                copy.remove("device");
                items.put(copy);
            }
        }
        return data(new JSONObject().put("items", items));
    }

    private static boolean listed(JSONArray allowed, String value) {
        if (allowed == null) {
            return true;
        }
        for (int i = 0; i < allowed.length(); i++) {
            if (allowed.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ---- historical items ----

    private JSONObject postHistorical(String user, JSONObject body) throws JSONException {
        JSONArray items = body.getJSONObject("data").getJSONArray("items");
        JSONArray ids = new JSONArray();
        String now = format(new Date());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            item.getString("contextType");
            item.put("id", String.valueOf(nextId++));
            item.put("owner", user);
            item.put("serverCreatedTime", now);
            item.put("serverModifiedTime", now);
            historical.add(item);
            ids.put(item.getString("id"));
        }
        return data(new JSONObject().put("ids", ids));
    }

    private JSONObject queryHistorical(String user, Map<String, List<String>> params, String self)
            throws JSONException {
        JSONObject filter = params.containsKey("$filter") ? new JSONObject(first(params, "$filter")) : null;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : historical) {
            if (inList(params.get("ids"), item.optString("id"))
                    && inList(params.get("contextType"), item.optString("contextType"))
                    && inList(split(first(params, "owners")), item.optString("owner"))
                    && inList(split(first(params, "providers")), item.optString("provider"))
                    && user.equals(item.optString("owner"))
                    && inTime(params, "clientCreatedTime", item)
                    && inTime(params, "serverCreatedTime", item)
                    && inTime(params, "serverModifiedTime", item)
                    && (filter == null || matches(item, filter))) {
                found.add(item);
            }
        }
        String orderby = first(params, "$orderby");
        if (orderby != null) {
            final String[] order = orderby.trim().split("\\s+");
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(found, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    List<Object> va = resolve(a, order[0]);
                    List<Object> vb = resolve(b, order[0]);
                    if (va.isEmpty() || vb.isEmpty()) {
                        return sign * (va.size() - vb.size());
                    }
                    return sign * compareValues(va.get(0), vb.get(0));
                }
            });
        }
        int limit = params.containsKey("$limit") ? Integer.parseInt(first(params, "$limit")) : PAGE_SIZE;
        int offset = params.containsKey("$offset") ? Integer.parseInt(first(params, "$offset")) : 0;
        String fieldList = first(params, "$fields");
        String[] fields = fieldList == null ? null : fieldList.split(",");
        JSONArray items = new JSONArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            JSONObject item = found.get(i);
            if (fields != null) {
                JSONObject picked = new JSONObject();
                for (String field : fields) {
                    if (item.has(field.trim())) {
                        picked.put(field.trim(), item.get(field.trim()));
                    }
                }
                item = picked;
            }
            items.put(item);
        }
        JSONObject page = new JSONObject();
        page.put("kind", "historical#items");
        page.put("currentItemCount", items.length());
        page.put("totalItems", found.size());
        page.put("itemsPerPage", limit);
        if (offset + limit < found.size()) {
            page.put("nextLink", link(self, params, offset + limit));
        }
        if (offset > 0) {
            page.put("previousLink", link(self, params, Math.max(0, offset - limit)));
        }
        page.put("items", items);
        return data(page);
    }

    private static String link(String self, Map<String, List<String>> params, int offset) {
        StringBuilder sb = new StringBuilder(self);
        char separator = '?';
        try {
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                if (param.getKey().equals("$offset")) {
                    continue;
                }
                for (String value : param.getValue()) {
                    sb.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                    separator = '&';
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.append(separator).append("%24offset=").append(offset).toString();
    }

    private static boolean inList(List<String> allowed, String value) {
        return allowed == null || allowed.contains(value);
    }

    private static List<String> split(String text) {
        if (text == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (String part : text.split(",")) {
            list.add(part.trim());
        }
        return list;
    }

    private static boolean inTime(Map<String, List<String>> params, String field, JSONObject item) {
        String time = item.optString(field);
        String before = first(params, field + "Before");
        String after = first(params, field + "After");
        return (before == null || time.compareTo(before) < 0) && (after == null || time.compareTo(after) > 0);
    }

    /** MongoDB-style filter: equality, $lt $lte $gt $gte $ne $in $nin $all, $or, $and. */
    static boolean matches(JSONObject item, JSONObject filter) throws JSONException {
        Iterator<String> keys = filter.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object condition = filter.get(key);
            if (key.equals("$or") || key.equals("$and")) {
                JSONArray parts = (JSONArray) condition;
                boolean any = false;
                boolean all = true;
                for (int i = 0; i < parts.length(); i++) {
                    boolean m = matches(item, parts.getJSONObject(i));
                    any |= m;
                    all &= m;
                }
                if (key.equals("$or") ? !any : !all) {
                    return false;
                }
                continue;
            }
            List<Object> values = resolve(item, key);
            if (condition instanceof JSONObject && ((JSONObject) condition).keys().hasNext()
                    && ((JSONObject) condition).keys().next().startsWith("$")) {
                JSONObject ops = (JSONObject) condition;
                Iterator<String> names = ops.keys();
                while (names.hasNext()) {
                    String op = names.next();
                    if (!holds(values, op, ops.get(op))) {
                        return false;
                    }
                }
            } else if (!contains(values, condition)) {
                return false;
            }
        }
        return true;
    }

    private static boolean holds(List<Object> values, String op, Object arg) throws JSONException {
        if (op.equals("$ne")) {
            return !contains(values, arg);
        }
        if (op.equals("$in") || op.equals("$nin") || op.equals("$all")) {
            JSONArray list = (JSONArray) arg;
            int hits = 0;
            for (int i = 0; i < list.length(); i++) {
                if (contains(values, list.get(i))) {
                    hits++;
                }
            }
            return op.equals("$in") ? hits > 0 : op.equals("$nin") ? hits == 0 : hits == list.length();
        }
        for (Object value : values) {
            int c = compareValues(value, arg);
            if ((op.equals("$lt") && c < 0) || (op.equals("$lte") && c <= 0) || (op.equals("$gt") && c > 0)
                    || (op.equals("$gte") && c >= 0) || (op.equals("$eq") && c == 0)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(List<Object> values, Object wanted) {
        for (Object value : values) {
            if (compareValues(value, wanted) == 0) {
                return true;
            }
        }
        return false;
    }

    private static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Values at a dotted path, from the item or else from its "value"; arrays are searched. */
    static List<Object> resolve(JSONObject item, String path) {
        List<Object> values = new ArrayList<Object>();
        collect(item, path.split("\\."), 0, values);
        if (values.isEmpty() && item.optJSONObject("value") != null) {
            collect(item.optJSONObject("value"), path.split("\\."), 0, values);
        }
        return values;
    }

    private static void collect(Object node, String[] path, int index, List<Object> out) {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), path, index, out);
            }
        } else if (index == path.length) {
            if (node != null) {
                out.add(node);
            }
        } else if (node instanceof JSONObject) {
            collect(((JSONObject) node).opt(path[index]), path, index + 1, out);
        }
    }

    // ---- watches ----

    private int watch(String method, String rest, String text, JSONObject out) throws JSONException {
        if (method.equals("POST") && rest.isEmpty()) {
            JSONObject spec = new JSONObject(text).getJSONObject("data");
            String id = "w" + (nextId++);
            watches.put(id, spec);
            out.put("data", new JSONObject().put("id", id));
            watchCursor = historical.size();
            return 201;
        }
        if (method.equals("GET") && rest.endsWith("/newitems")) {
            String id = rest.substring(0, rest.length() - "/newitems".length()).replace("/", "");
            JSONArray items = new JSONArray();
            for (int i = watchCursor; i < historical.size(); i++) {
                JSONObject item = historical.get(i);
                for (Map.Entry<String, JSONObject> watch : watches.entrySet()) {
                    if ((id.isEmpty() || id.equals(watch.getKey())) && watched(watch.getValue(), item)) {
                        items.put(item);
                        break;
                    }
                }
            }
            watchCursor = historical.size();
            out.put("data", new JSONObject().put("items", items));
            return 200;
        }
        if (method.equals("DELETE") && rest.length() > 1) {
            return watches.remove(rest.substring(1)) != null ? 204 : 404;
        }
        out.put("error", "not_found");
        return 404;
    }

    private static boolean watched(JSONObject spec, JSONObject item) {
        for (String key : new String[] { "contextType", "owner", "provider" }) {
            if (spec.has(key) && !spec.optString(key).equals(item.optString(key))) {
                return false;
            }
        }
        return true;
    }

    // ---- behaviour ----

    private JSONObject nextDestinations(Map<String, List<String>> params) throws JSONException {
        double lat = Double.parseDouble(first(params, "lat"));
        double lon = Double.parseDouble(first(params, "lon"));
        Map<String, double[]> byType = new LinkedHashMap<String, double[]>();
        double total = 0;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double visits = place.optDouble("visits", 1);
            double[] sum = byType.get(place.getString("poiType"));
            if (sum == null) {
                sum = new double[3];
                byType.put(place.getString("poiType"), sum);
            }
            sum[0] += visits;
            sum[1] += visits * place.getDouble("lat");
            sum[2] += visits * place.getDouble("lon");
            total += visits;
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<String, double[]> entry : byType.entrySet()) {
            double[] sum = entry.getValue();
            JSONObject centroid = new JSONObject().put("lat", sum[1] / sum[0]).put("lon", sum[2] / sum[0]);
            JSONObject item = new JSONObject();
            item.put("poi-type", entry.getKey());
            item.put("weight", sum[0] / total);
            item.put("distance-factor", 1 / (1 + km(lat, lon, sum[1] / sum[0], sum[2] / sum[0])));
            item.put("centroid", centroid);
            items.put(item);
        }
        return new JSONObject().put("items", items);
    }

    private JSONObject poiWeights(Map<String, List<String>> params) throws JSONException {
        double lat = Double.parseDouble(first(params, "lat"));
        double lon = Double.parseDouble(first(params, "lon"));
        double total = 0;
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).has("cuisine")) {
                total += places.getJSONObject(i).optDouble("visits", 1);
            }
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.has("cuisine")) {
                double near = 1 / (1 + km(lat, lon, place.getDouble("lat"), place.getDouble("lon")));
                JSONObject attributes = new JSONObject().put("cuisine", place.getString("cuisine"))
                        .put("price", place.optDouble("price", 0));
                items.put(new JSONObject().put("weight", place.optDouble("visits", 1) / total * near)
                        .put("attributes", attributes));
            }
        }
        return new JSONObject().put("items", items);
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * POST builds the user's model for the asked activity from the stored activity states and
     * historical items: one prediction per hour of day and part of week in which it was the most
     * probable activity. GET returns the last model built.
     */
    private JSONObject predictionModel(String user, String method, String text) throws JSONException {
        if (method.equals("POST")) {
            String activity = new JSONObject(text).getJSONObject("value").getString("activity_type");
            List<JSONObject> seen = new ArrayList<JSONObject>();
            for (Map.Entry<String, JSONObject> state : states.entrySet()) {
                if (state.getKey().startsWith(user + "|")) {
                    seen.add(state.getValue());
                }
            }
            for (JSONObject item : historical) {
                if (user.equals(item.optString("owner"))) {
                    seen.add(item);
                }
            }
            Map<String, JSONObject> predictions = new LinkedHashMap<String, JSONObject>();
            for (JSONObject item : seen) {
                String type = item.has("type") ? item.optString("type") : item.optString("contextType");
                String time = item.has("dateTime") ? item.optString("dateTime") : item.optString("clientCreatedTime");
                if (!type.equals(ACTIVITY_TYPE) || !activity.equals(topActivity(item))) {
                    continue;
                }
                Calendar when = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                try {
                    when.setTime(formatter().parse(time));
                } catch (ParseException e) {
                    continue;
                }
                int day = when.get(Calendar.DAY_OF_WEEK);
                String hour = String.valueOf(when.get(Calendar.HOUR_OF_DAY));
                String part = day == Calendar.SATURDAY || day == Calendar.SUNDAY ? "weekend" : "weekday";
                JSONObject conditions = new JSONObject().put("hourOfDay", hour).put("partOfWeek", part)
                        .put("place", "unknown").put("weatherCondition", "unknown");
                JSONObject prediction = new JSONObject().put("type", ACTIVITY_TYPE)
                        .put("value", new JSONObject().put("perform", "true").put("activity", activity));
                predictions.put(hour + part, new JSONObject().put("owner", new JSONObject().put("user_id", user))
                        .put("conditions", conditions).put("prediction", prediction));
            }
            models.put(user, new JSONArray(predictions.values()));
        }
        JSONArray model = models.containsKey(user) ? models.get(user) : new JSONArray();
        return data(new JSONObject().put("predictions", model));
    }

    private static String topActivity(JSONObject item) {
        JSONObject holder = item.optJSONObject("extension") != null ? item.optJSONObject("extension")
                : item.optJSONObject("value");
        JSONArray activities = holder == null ? null : holder.optJSONArray("activities");
        String best = null;
        int bestProbability = -1;
        for (int i = 0; activities != null && i < activities.length(); i++) {
            JSONObject activity = activities.optJSONObject(i);
            if (activity != null && activity.optInt("probability") > bestProbability) {
                bestProbability = activity.optInt("probability");
                best = activity.optString("name");
            }
        }
        return best;
    }

    // ---- helpers ----

    private static JSONObject data(JSONObject content) throws JSONException {
        return new JSONObject().put("data", content);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat formatter() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private static String format(Date date) {
        return formatter().format(date);
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!params.containsKey(name)) {
                params.put(name, new ArrayList<String>());
            }
            params.get(name).add(value);
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
