/*
 * Stand-in for the claim services the app calls, which can't be had here: claim logon and staff logon, claim info and
 * contact, claim details, VIN decode and vehicle parts, consent documents, photo and video upload, claim status (with
 * the appraiser's open requests for retakes and a video), the
 * estimate PDF and heatmaps, payment request and claim cancellation, appraiser selection and appointments, the STP workflow, the
 * salvor (quick valuation) services, Okta token validation and the Okta authn API. A small HTTP server bound to 127.0.0.1
 * only, seeded from data.json beside this file at each start; its state lives in memory for the run. Not part of the
 * app: it is compiled with the tests (a test source root) and started by them, or standalone by main(). The app's
 * service URLs (src/main/res/values/services.xml and the clients' fixed URLs) keep their paths; the REST layer points
 * their scheme://host:port at this server.
 */
package com.belremex.localserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the app's claim, logon, salvor and Okta calls from in-memory state: start reseeds every
 * claim from data.json with status QV_WAIT_IMG and clears sessions and media, then each request
 * goes through handle, which looks up a route by "METHOD path", checks the session where the route
 * asks for one (each use moves its expiry forward), and runs the handler under the server's own
 * lock so the handlers never run side by side. A handler's result picks the reply: byte[] is sent
 * as application/pdf, null as an empty body, anything else as JSON. A Fail becomes its status with
 * an errors list (a RawFail sends its own body), a JSON parse error becomes 400, and any other
 * exception becomes 500.
 */
public class LocalServer {
    /** Header names that carry the session id: the app's header_session_token_cccapi, and "ssid". */
    static final String[] SESSION_HEADERS = {"session-token", "ssid"};
    private static final int NONE = 0, OPTIONAL = 1, REQUIRED = 2;

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> oktaTokens = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> claims = new LinkedHashMap<>();
    private final Map<String, List<byte[]>> photos = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> videos = new ConcurrentHashMap<>();
    /** Per claim, the last damage photo sent for each position, in the positions' order: the heatmaps' pages. */
    private final Map<String, Map<String, ObjectNode>> damagePhotos = new ConcurrentHashMap<>();
    private final AtomicInteger processIds = new AtomicInteger(100);
    private JsonNode data;
    private HttpServer server;
    private ExecutorService executor;

    public LocalServer() {
        route("POST", "/auth/v1/logon/claim", NONE, this::logonClaim);
        route("POST", "/basic/services/auth/v2/login", NONE, this::logonUser);
        route("GET", "/mcep/v1/claim/info", REQUIRED, c -> obj().set("claimInfo", claimInfo(claimOf(c, null))));
        route("GET", "/mcep/v1/claim/contact", REQUIRED, c -> contact(claimOf(c, null)));
        route("POST", "/mcep/v1/claim/details", REQUIRED, c -> applyDetails(open(claimOf(c, null)), c.json()));
        route("POST", "/mcep/v1/claim/details/add", REQUIRED, this::addClaimDetails);
        route("POST", "/mcep/v1/upload/image", REQUIRED, this::uploadImage);
        route("POST", "/mcep/v1/upload/video", REQUIRED, this::uploadVideo);
        route("POST", "/video/v1/mobileslv", REQUIRED, this::uploadVideo);
        route("GET", "/mcep/v1/claim/config", REQUIRED, this::claimConfig);
        route("GET", "/mcep/v1/claim/status", REQUIRED, c -> status(claimOf(c, null)));
        route("GET", "/mcep/v1/estimate/pdf", REQUIRED, c -> estimatePdf(claimOf(c, null)));
        route("GET", "/mcep/v1/estimate/tcor", REQUIRED, c -> estimate(claimOf(c, null)));
        route("GET", "/mcep/v1/estimate/heatmaps", REQUIRED, c -> heatmaps(claimOf(c, null)));
        route("POST", "/claim/v1/cancel", REQUIRED, this::cancelClaim);
        route("POST", "/payment/v1/request", REQUIRED, this::requestPayment);
        route("GET", "/shopselection/v1/appraisers", REQUIRED, this::appraisersNear);
        route("POST", "/shopselection/v1/appraiser/select", REQUIRED, c -> selectAppraiser(c, true));
        route("POST", "/shopselection/v1/appraiser/deselect", REQUIRED, c -> selectAppraiser(c, false));
        route("POST", "/shopselection/v1/assignment", REQUIRED, this::updateAssignment);
        route("GET", "/shopselection/v1/appointment", REQUIRED, c -> appointment(claimOf(c, null)));
        route("POST", "/shopselection/v1/appointment/cancel", REQUIRED, this::cancelAppointment);
        route("POST", "/shopselection/v1/reviews", REQUIRED, this::reviews);
        route("POST", "/consent/v1/document/latest", NONE, this::consentDocument);
        route("POST", "/consent/v1/document/save", NONE, this::saveConsent);
        route("POST", "/vehicle/v2/stdvehicle", OPTIONAL, c -> obj().set("vehicles", VinDecoder.decode(json, vinOf(c.json()))));
        route("POST", "/vehicle/v2/parts", OPTIONAL, this::vehicleParts);
        route("POST", "/wfmobile/stp/precheck", OPTIONAL, c -> obj().put("stpFlowEnabled",
                claim(text(c.json(), "claimReferenceId"), text(c.json(), "companyCode")).at("/config/stpFlowEnabled").asBoolean()));
        route("POST", "/wfmobile/stp/process", OPTIONAL, this::stpProcess);
        route("POST", "/quickval/v2/salvor/assignments", REQUIRED, this::salvorAssignments);
        route("POST", "/quickval/v2/salvor/assignment", REQUIRED, this::salvorAssignments);
        route("POST", "/config/v1/configValues/slv", REQUIRED, this::companyConfigs);
        route("POST", "/quickval/v2/salvor/options", REQUIRED, c -> equipmentOptions(salvorAssignment(c.json())));
        route("POST", "/quickval/v2/salvor/saveoptions", REQUIRED, this::saveOptions);
        route("POST", "/cloudauth/sso/validate", NONE, this::validateOktaToken);
        route("POST", "/api/v1/authn", NONE, this::oktaAuthn);
    }

    // region Lifecycle

    /** Loads the seed data and starts listening on 127.0.0.1; port 0 takes a free port. */
    public synchronized LocalServer start(int port) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("data.json")) {
            data = json.readTree(in);
        }
        claims.clear();
        for (JsonNode c : data.get("claims")) {
            final ObjectNode claim = c.deepCopy();
            claim.put("status", "QV_WAIT_IMG");
            claims.put(c.get("claimReferenceId").asText().toUpperCase(), claim);
        }
        sessions.clear();
        photos.clear();
        videos.clear();
        damagePhotos.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
        }
        server = null;
    }

    /** Runs the server until the process ends: {@code LocalServer [port]} (default 8080, the port of the env arrays). */
    public static void main(String[] args) throws IOException {
        final LocalServer s = new LocalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Local claim services at " + s.getBaseUrl());
    }

    // endregion

    // region Plumbing

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final class Route {
        final int auth;
        final Handler handler;

        Route(int auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final class Session {
        final String claimRef;
        final String user;
        volatile long expires;

        Session(String claimRef, String user) {
            this.claimRef = claimRef;
            this.user = user;
        }
    }

    /** An error answered as {"errors":[{"code","title","detail"}]} with the given HTTP status. */
    static class Fail extends RuntimeException {
        final int status;
        final String code;
        final String title;

        Fail(int status, String code, String title, String detail) {
            super(detail);
            this.status = status;
            this.code = code;
            this.title = title;
        }
    }

    final class Call {
        final HttpExchange exchange;
        final byte[] body;
        Session session;
        private JsonNode parsed;
        private Map<String, Object> parts;

        Call(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonNode json() throws IOException {
            if (parsed == null) parsed = body.length == 0 ? obj() : json.readTree(body);
            return parsed;
        }

        /** Multipart form: text fields as String, file parts as byte[]. */
        Map<String, Object> form() {
            if (parts == null) parts = multipart(header("Content-Type"), body);
            return parts;
        }

        String field(String name) {
            final Object v = form().get(name);
            return v instanceof String ? (String) v : null;
        }
    }

    private void route(String method, String path, int auth, Handler handler) {
        routes.put(method + " " + path, new Route(auth, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object out;
        int status = 200;
        try {
            final Route route = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            final Call call = new Call(exchange, exchange.getRequestBody().readAllBytes());
            if (route == null) {
                throw new Fail(404, "SYS-404", "Not found", "No service at " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            if (route.auth != NONE) call.session = session(call, route.auth == REQUIRED);
            synchronized (this) {
                out = route.handler.handle(call);
            }
        } catch (Fail f) {
            status = f.status;
            out = f instanceof RawFail ? ((RawFail) f).body : error(f.code, f.title, f.getMessage());
        } catch (JsonProcessingException e) {
            status = 400;
            out = error("SYS-400", "Bad request", "The request body is not valid JSON.");
        } catch (Exception e) {
            status = 500;
            out = error("SYS-500", "Server error", String.valueOf(e));
        }
        final byte[] bytes = out instanceof byte[] ? (byte[]) out : out == null ? new byte[0] : json.writeValueAsBytes(out);
        exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/pdf" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private ObjectNode error(String code, String title, String detail) {
        final ObjectNode body = obj();
        body.putArray("errors").addObject().put("code", code).put("title", title).put("detail", detail);
        return body;
    }

    private ObjectNode obj() {
        return json.createObjectNode();
    }

    private static String text(JsonNode node, String field) {
        final JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText().trim();
    }

    private String newSession(String claimRef, String user) {
        final String ssid = UUID.randomUUID().toString();
        final Session session = new Session(claimRef, user);
        session.expires = System.currentTimeMillis() + data.get("sessionMinutes").asLong() * 60_000;
        sessions.put(ssid, session);
        return ssid;
    }

    /** The caller's session; an unknown or expired one is AUTH-200 (401). Each use extends it. */
    private Session session(Call call, boolean required) {
        String ssid = null;
        for (String name : SESSION_HEADERS) if (ssid == null) ssid = call.header(name);
        if (ssid == null && !required) return null;
        final Session session = ssid == null ? null : sessions.get(ssid);
        if (session == null || session.expires < System.currentTimeMillis()) {
            if (ssid != null) sessions.remove(ssid);
            throw new Fail(401, "AUTH-200", "Session expired", "Your session has expired. Please log on again.");
        }
        session.expires = System.currentTimeMillis() + data.get("sessionMinutes").asLong() * 60_000;
        return session;
    }

    private ObjectNode claim(String ref, String companyCode) {
        final ObjectNode claim = ref == null ? null : claims.get(ref.trim().toUpperCase());
        if (claim == null || (companyCode != null && !companyCode.isEmpty() && !companyCode.equalsIgnoreCase(claim.get("companyCode").asText()))) {
            throw new Fail(404, "CLM-404", "Claim not found", "No claim " + ref + " for this company.");
        }
        return claim;
    }

    /** The claim a request is about: the one named in it (staff sessions), else the session's own claim. */
    private ObjectNode claimOf(Call call, String namedRef) {
        final String own = call.session.claimRef;
        final boolean named = namedRef != null && !namedRef.isEmpty();
        if (own != null && named && !own.equalsIgnoreCase(namedRef)) {
            throw new Fail(403, "AUTH-301", "Not allowed", "This session belongs to another claim.");
        }
        if (own == null && !named) throw new Fail(400, "CLM-400", "Claim required", "Name the claim reference of the request.");
        return claim(named ? namedRef : own, null);
    }

    private static ObjectNode open(ObjectNode claim) {
        if ("CLAIM_CANCELLED".equals(claim.get("status").asText())) {
            throw new Fail(409, "CLM-409", "Claim cancelled", "Claim " + claim.get("claimReferenceId").asText() + " was cancelled.");
        }
        return claim;
    }

    // endregion

    // region Logon

    private Object logonClaim(Call c) throws IOException {
        final String ref = text(c.json(), "claimreferenceid"), name = text(c.json(), "lname");
        final String company = text(c.json(), "insurancecompanycode");
        final ObjectNode claim = ref == null ? null : claims.get(ref.toUpperCase());
        if (claim == null || name == null || !name.equalsIgnoreCase(claim.get("lastName").asText())
                || (company != null && !company.isEmpty() && !company.equalsIgnoreCase(claim.get("companyCode").asText()))) {
            throw new Fail(401, "AUTH-100", "Logon failed", "The claim reference and last name do not match a claim.");
        }
        return obj().put("ssid", newSession(claim.get("claimReferenceId").asText(), null));
    }

    private JsonNode user(String username, String password) {
        for (JsonNode u : data.get("users")) {
            if (u.get("username").asText().equalsIgnoreCase(username) && u.get("password").asText().equals(password)) return u;
        }
        return null;
    }

    private Object logonUser(Call c) {
        final String auth = c.header("Authorization");
        final String[] pair = auth == null || !auth.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        final JsonNode user = pair.length == 2 ? user(pair[0], pair[1]) : null;
        if (user == null) throw new Fail(401, "AUTH-101", "Logon failed", "The user name or password is wrong.");
        return obj().put("ssid", newSession(null, user.get("username").asText()));
    }

    private Object oktaAuthn(Call c) throws IOException {
        final JsonNode user = user(String.valueOf(text(c.json(), "username")), String.valueOf(text(c.json(), "password")));
        if (user == null) {
            c.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic");
            final ObjectNode err = obj().put("errorCode", "E0000004").put("errorSummary", "Authentication failed")
                    .put("errorLink", "E0000004").put("errorId", UUID.randomUUID().toString());
            err.putArray("errorCauses");
            throw new RawFail(401, err);
        }
        final String token = UUID.randomUUID().toString().replace("-", "");
        // A session token stays in this map for the whole run and validateOktaToken accepts it any
        // number of times, with the expiresAt below never checked, whereas Okta's authn API issues
        // a session token that is used once and only until it expires.
        oktaTokens.put(token, user.get("username").asText());
        final ObjectNode out = obj().put("status", "SUCCESS").put("sessionToken", token)
                .put("expiresAt", Instant.now().plusSeconds(300).toString());
        out.putObject("_embedded").putObject("user").put("id", "00u" + Integer.toHexString(user.get("username").asText().hashCode()))
                .putObject("profile").put("login", user.get("username").asText()).put("firstName", user.get("firstName").asText())
                .put("lastName", user.get("lastName").asText()).put("locale", "en_US").put("timeZone", "America/Chicago");
        return out;
    }

    /** An answer in a shape other than the error list (the Okta authn API's own error body). */
    static final class RawFail extends Fail {
        final JsonNode body;

        RawFail(int status, JsonNode body) {
            super(status, null, null, null);
            this.body = body;
        }
    }

    /**
     * The access token names the user it was issued to, as the Okta OIDC stand-in makes it ("access.USER.N"); after a
     * native sign-in that user is the session token the authn API gave, which must be one of this server's.
     */
    private Object validateOktaToken(Call c) throws IOException {
        final String[] access = String.valueOf(text(c.json(), "accessToken")).split("\\.");
        final String user = access.length == 3 && access[0].equals("access") ? oktaTokens.get(access[1]) : null;
        if (user == null) {
            throw new Fail(401, "AUTH-102", "Sign-in failed", "The sign-in token is not valid.");
        }
        return obj().put("ssid", newSession(null, user));
    }

    // endregion

    // region Claim info, contact and details

    /** The claim's info; its vehicle address counts as verified when line 1, city, state and ZIP are all there. */
    private ObjectNode claimInfo(ObjectNode claim) {
        final ObjectNode info = claim.get("claimInfo").deepCopy();
        if (info.get("vehicleAddress") instanceof ObjectNode) {
            final ObjectNode address = (ObjectNode) info.get("vehicleAddress");
            boolean complete = true;
            for (String field : new String[] {"addressLine1", "city", "state", "postalCode"}) {
                complete &= !address.path(field).asText("").isBlank();
            }
            address.put("validAddress", complete);
        }
        return info;
    }

    private ObjectNode contact(ObjectNode claim) {
        final JsonNode info = claim.get("claimInfo");
        final ObjectNode out = obj();
        final String[][] roles = {{"owner", "vehicleOwner", "Vehicle Owner"}, {"adjuster", "adjuster", claim.get("adjusterType").asText()}};
        for (String[] role : roles) {
            final JsonNode person = info.get(role[1]);
            out.putObject(role[0]).put("custClmRefID", info.get("custClmRefID").asText()).put("recipientName", person.get("name").asText())
                    .put("recipientEmailAddress", person.get("email").asText()).put("recipientPhone", person.get("phoneNumber").asText())
                    .put("userType", role[2]);
        }
        out.set("capturedClaim", info.get("capturedClaimInfo"));
        return out;
    }

    /** Stores saved claim details in the claim: POIs, vehicle address, and everything else under capturedClaimInfo. */
    private ObjectNode applyDetails(ObjectNode claim, JsonNode body) {
        final ObjectNode info = (ObjectNode) claim.get("claimInfo");
        final String[][] pois = {{"capturedPOI", "primaryPointOfImpact"}, {"capturedSecondaryPOI", "secondaryPointOfImpact"}};
        for (String[] poi : pois) {
            final JsonNode v = body.get(poi[0]);
            if (v == null || v.isNull() || v.asInt() == 0 && poi[0].equals("capturedPOI")) continue;
            if (v.asInt() < 0 || v.asInt() > 12) throw new Fail(400, "CLM-401", "Invalid point of impact", "A point of impact is 1 to 12.");
            ((ObjectNode) info.get("assignmentData")).put(poi[1], v.asInt());
        }
        final JsonNode address = body.get("vehicleAddress");
        if (address != null && address.isObject()) {
            final ObjectNode a = info.putObject("vehicleAddress");
            a.put("addressLine1", text(address, "addressLine1")).put("addressLine2", text(address, "addressLine2"));
            a.put("city", text(address, address.has("cityName") ? "cityName" : "city"));
            a.put("state", text(address, address.has("stateCode") ? "stateCode" : "state"));
            a.put("postalCode", text(address, address.has("zipCode") ? "zipCode" : "postalCode"));
        }
        final ObjectNode captured = (ObjectNode) info.get("capturedClaimInfo");
        for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
            final Map.Entry<String, JsonNode> e = it.next();
            if (e.getValue().isValueNode() && !e.getValue().isNull() && !e.getKey().matches("capturedPOI|capturedSecondaryPOI|claimRefId|companyCode")) {
                captured.set(e.getKey(), e.getValue());
            }
        }
        if (captured.hasNonNull("capturedVin")) claim.put("vin", captured.get("capturedVin").asText());
        return obj();
    }

    private Object addClaimDetails(Call c) throws IOException {
        final String applId = c.header("applId");
        if (applId == null || !applId.matches("QESTF|QVSTF")) {
            throw new Fail(403, "AUTH-300", "Not allowed", "Adding claim details needs a staff application id.");
        }
        final ObjectNode claim = claimOf(c, text(c.json(), "claimRefId"));
        claim(claim.get("claimReferenceId").asText(), text(c.json(), "companyCode"));
        return applyDetails(open(claim), c.json());
    }

    // endregion

    // region Uploads, status, estimate, payment, cancellation

    private Object uploadImage(Call c) {
        final ObjectNode claim = open(claimOf(c, c.field("claimRefId")));
        final Object file = c.form().get("file");
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
            throw new Fail(400, "UPL-400", "No image", "The upload holds no image file.");
        }
        final String ref = claim.get("claimReferenceId").asText();
        photos.computeIfAbsent(ref, k -> new ArrayList<>()).add((byte[]) file);
        final String position = c.field("imgposition");
        answerRetake(claim, position);
        if (position != null && position.startsWith("Damage")) {
            damagePhotos.computeIfAbsent(ref, k -> new ConcurrentSkipListMap<>())
                    .put(position, obj().put("label", position).put("image", (byte[]) file));
        }
        if ("y".equalsIgnoreCase(c.field("lastimg"))) {
            if (c.field("vin") != null && !c.field("vin").isEmpty()) claim.put("vin", c.field("vin"));
            claim.put("status", "ESTIMATE_READY");
            claim.put("tvrCode", String.format("TVR-%s-%02d", ref, photos.get(ref).size()));
            claim.put("estimateDate", System.currentTimeMillis());
        }
        return null;
    }

    /** A photo of an open request's label (compared as the app does: spaces and dashes aside, any case) answers it. */
    private static void answerRetake(ObjectNode claim, String position) {
        synchronized (claim) {
            final JsonNode issues = claim.at("/openRequests/issuePhotoList");
            if (position == null || !issues.isObject()) return;
            final String plain = position.replaceAll("[ -]", "");
            for (Iterator<Map.Entry<String, JsonNode>> it = issues.fields(); it.hasNext(); ) {
                final ArrayNode asked = (ArrayNode) it.next().getValue();
                for (int i = asked.size() - 1; i >= 0; i--) {
                    if (asked.get(i).path("label").asText().replaceAll("[ -]", "").equalsIgnoreCase(plain)) asked.remove(i);
                }
                if (asked.isEmpty()) it.remove();
            }
        }
    }

    private Object uploadVideo(Call c) throws IOException {
        String ref = c.field("claimRefId");
        if (c.header("claim") != null) {
            ref = text(json.readTree(Base64.getDecoder().decode(c.header("claim").trim())), "claimRefId");
        }
        final ObjectNode claim = open(claimOf(c, ref));
        final Object file = c.form().get("file");
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
            throw new Fail(400, "UPL-401", "No video", "The upload holds no video file.");
        }
        videos.computeIfAbsent(claim.get("claimReferenceId").asText(), k -> new ArrayList<>()).add((byte[]) file);
        if (claim.has("openRequests")) ((ObjectNode) claim.get("openRequests")).remove("requestedVideo");
        return null;
    }

    /** Photos and videos a claim holds (for whoever drives the server in-process). */
    public int getPhotoCount(String claimRef) {
        return photos.getOrDefault(claimRef.toUpperCase(), List.of()).size();
    }

    /** The photos a claim holds, in the order they came. */
    public List<byte[]> getPhotos(String claimRef) {
        return new ArrayList<>(photos.getOrDefault(claimRef.toUpperCase(), List.of()));
    }

    public int getVideoCount(String claimRef) {
        return videos.getOrDefault(claimRef.toUpperCase(), List.of()).size();
    }

    /** The code of the repair facility selected for the claim, or null. */
    public String getSelectedAppraiser(String claimRef) {
        return claim(claimRef, null).path("selectedAppraiser").textValue();
    }

    /** The claim's feature flags ("Y"/"N" by config code) as {claimReferenceId, configs}. */
    private Object claimConfig(Call c) {
        final ObjectNode claim = claimOf(c, null);
        final ObjectNode configs = claim.get("config").deepCopy();
        configs.remove("stpFlowEnabled");
        return obj().put("claimReferenceId", claim.get("claimReferenceId").asText()).set("configs", configs);
    }

    /** The claim's state, with the appraiser's open requests (issuePhotoList, requestedVideo) once there are any. */
    private ObjectNode status(ObjectNode claim) {
        // the appraiser asks for the media of the claim's seed data once its submission (photos, then videos) is in
        if (claim.has("tvrCode") && claim.has("mediaRequests") && !claim.has("openRequests")) {
            claim.set("openRequests", claim.get("mediaRequests").deepCopy());
        }
        final ObjectNode status = obj().put("statusCode", claim.get("status").asText()).put("tvrCode", claim.path("tvrCode").asText(""));
        if (claim.has("openRequests")) status.setAll((ObjectNode) claim.get("openRequests").deepCopy());
        return status;
    }

    /** The estimate's figures (the appraiser's, from the seed data), dated when the estimate became ready. */
    private ObjectNode estimate(ObjectNode claim) {
        if (!claim.has("tvrCode")) throw new Fail(404, "EST-404", "No estimate yet", "The estimate is ready once all photos are uploaded.");
        return obj().put("totalCostOfRepair", claim.at("/estimate/totalCostOfRepair").asDouble())
                .put("deductible", claim.at("/estimate/deductible").asDouble())
                .put("estimateDate", claim.get("estimateDate").asLong())
                .put("stpestimate", claim.at("/config/stpFlowEnabled").asBoolean());
    }

    /**
     * Stands in for the damage analysis that marks the estimate's photos: a claim with HeatMaps on gets one page per
     * damage photo it sent (its position as the label, the photo as sent as the image); with HeatMaps N, none.
     */
    private ArrayNode heatmaps(ObjectNode claim) {
        if (!claim.has("tvrCode")) throw new Fail(404, "EST-404", "No estimate yet", "The estimate is ready once all photos are uploaded.");
        final ArrayNode pages = json.createArrayNode();
        if (!"N".equals(claim.at("/config/HeatMaps").asText())) {
            pages.addAll(damagePhotos.getOrDefault(claim.get("claimReferenceId").asText(), Map.of()).values());
        }
        return pages;
    }

    private byte[] estimatePdf(ObjectNode claim) {
        final String ref = claim.get("claimReferenceId").asText();
        if (!claim.has("tvrCode")) throw new Fail(404, "EST-404", "No estimate yet", "The estimate is ready once all photos are uploaded.");
        final JsonNode info = claim.get("claimInfo");
        final List<String> lines = new ArrayList<>(List.of("Estimate", "", "Claim reference: " + ref,
                "Owner: " + info.at("/vehicleOwner/name").asText(), "VIN: " + claim.path("vin").asText("not captured")));
        final ArrayNode vehicles = VinDecoder.decode(json, claim.path("vin").asText(null));
        if (vehicles.size() > 0) lines.add("Vehicle: " + vehicles.get(0).get("description").asText());
        lines.add("Point of impact: " + info.at("/assignmentData/primaryPointOfImpact").asText("none"));
        lines.add("Photos received: " + getPhotoCount(ref));
        lines.add("Videos received: " + getVideoCount(ref));
        lines.add("Review code: " + claim.get("tvrCode").asText());
        lines.add("Status: " + claim.get("status").asText());
        return pdf(lines);
    }

    private Object cancelClaim(Call c) {
        final ObjectNode claim = open(claimOf(c, null));
        claim.put("status", "CLAIM_CANCELLED").put("cancelledAt", Instant.now().toString());
        return null;
    }

    private Object requestPayment(Call c) {
        final ObjectNode claim = open(claimOf(c, null));
        if (!"ESTIMATE_READY".equals(claim.get("status").asText())) {
            throw new Fail(409, "PAY-409", "Payment not available", claim.has("paymentRequestedAt")
                    ? "Payment was already requested." : "Payment can be requested once the estimate is ready.");
        }
        claim.put("status", "PAYMENT_REQUESTED").put("paymentRequestedAt", Instant.now().toString());
        return null;
    }

    // endregion

    // region Appraisers

    private JsonNode appraiser(String code) {
        for (JsonNode a : data.get("appraisers")) if (a.get("code").asText().equalsIgnoreCase(String.valueOf(code))) return a;
        throw new Fail(404, "APR-404", "Appraiser not found", "No appraiser " + code + ".");
    }

    /** Appraisers by distance (miles) from the claim's vehicle location. */
    private Object appraisersNear(Call c) {
        final JsonNode at = claimOf(c, null).get("location");
        final List<ObjectNode> list = new ArrayList<>();
        for (JsonNode a : data.get("appraisers")) {
            final ObjectNode copy = ((ObjectNode) a.deepCopy());
            copy.remove("reviews");
            copy.put("numberOfReviews", a.get("reviews").size());
            copy.put("distance", Math.round(miles(at, a) * 10) / 10.0);
            list.add(copy);
        }
        list.sort((x, y) -> Double.compare(x.get("distance").asDouble(), y.get("distance").asDouble()));
        final ObjectNode out = obj();
        out.putArray("appraisers").addAll(list);
        return out;
    }

    private static double miles(JsonNode a, JsonNode b) {
        final double la1 = Math.toRadians(a.get("latitude").asDouble()), la2 = Math.toRadians(b.get("latitude").asDouble());
        final double dLa = la2 - la1, dLo = Math.toRadians(b.get("longitude").asDouble() - a.get("longitude").asDouble());
        final double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private Object selectAppraiser(Call c, boolean select) throws IOException {
        final ObjectNode claim = open(claimOf(c, null));
        final JsonNode appraiser = appraiser(text(c.json(), "appraiserCode"));
        final String network = text(c.json(), "networkType");
        if (network != null && !network.equalsIgnoreCase(appraiser.get("networkType").asText())) {
            throw new Fail(400, "APR-400", "Wrong network", "Appraiser " + appraiser.get("code").asText() + " is not in network " + network + ".");
        }
        if (select) {
            claim.put("selectedAppraiser", appraiser.get("code").asText());
        } else if (appraiser.get("code").asText().equals(claim.path("selectedAppraiser").asText())) {
            claim.remove("selectedAppraiser");
        } else {
            throw new Fail(409, "APR-409", "Not selected", "Appraiser " + appraiser.get("code").asText() + " is not selected for this claim.");
        }
        return null;
    }

    /** Assignment update: {appraiserCode, appointmentStartTime (may be null), cancel}. */
    private Object updateAssignment(Call c) throws IOException {
        final ObjectNode claim = open(claimOf(c, null));
        final JsonNode appraiser = appraiser(text(c.json(), "appraiserCode"));
        final ObjectNode assignment = claim.putObject("assignment").put("appraiserCode", appraiser.get("code").asText())
                .put("appraiserName", appraiser.get("name").asText())
                .put("status", c.json().path("cancel").asBoolean() ? "CANCELLED" : "ASSIGNED");
        assignment.set("appointmentStartTime", c.json().get("appointmentStartTime"));
        return null;
    }

    private Object appointment(ObjectNode claim) {
        final JsonNode a = claim.get("assignment");
        if (a == null || !"ASSIGNED".equals(a.get("status").asText()) || a.path("appointmentStartTime").isNull()
                || a.path("appointmentStartTime").isMissingNode()) {
            throw new Fail(404, "APT-404", "No appointment", "No appointment is booked for this claim.");
        }
        return a;
    }

    private Object cancelAppointment(Call c) {
        final ObjectNode claim = open(claimOf(c, null));
        appointment(claim);
        ((ObjectNode) claim.get("assignment")).putNull("appointmentStartTime");
        return obj().put("status", "CANCELLED").put("message", "The appointment was cancelled.");
    }

    /** Reviews of one appraiser, 10 a page: {page (from 1), code} -> {items, totalCount}. */
    private Object reviews(Call c) throws IOException {
        final JsonNode all = appraiser(text(c.json(), "code")).get("reviews");
        final int page = Math.max(1, c.json().path("page").asInt(1));
        final ObjectNode out = obj().put("totalCount", all.size()).put("page", page);
        final ArrayNode items = out.putArray("items");
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) items.add(all.get(i));
        return out;
    }

    // endregion

    // region Consent

    private JsonNode consentDoc(String category, String language) {
        for (JsonNode d : data.get("consentDocuments")) {
            if (d.get("category").asText().equalsIgnoreCase(category) && d.get("language").asText().equalsIgnoreCase(language)) return d;
        }
        throw new Fail(404, "CNS-404", "No document", "No " + category + " document in " + language + ".");
    }

    private Object consentDocument(Call c) throws IOException {
        final String language = text(c.json(), "consentDocumentLanguage");
        final JsonNode doc = consentDoc(text(c.json(), "consentCategoryType"), language == null ? "ENG" : language);
        final ObjectNode out = obj().put("consentDocumentVersion", doc.get("version").asText())
                .put("consentDocumentLanguage", doc.get("language").asText()).put("consentCategoryType", doc.get("category").asText())
                .put("contentType", "application/pdf");
        if ("Y".equalsIgnoreCase(text(c.json(), "retrieveDocument"))) {
            final List<String> lines = new ArrayList<>(List.of(doc.get("title").asText() + " (" + doc.get("version").asText() + ")", ""));
            lines.addAll(wrap(doc.get("text").asText(), 80));
            out.put("consentDocumentData", Base64.getEncoder().encodeToString(pdf(lines)));
        }
        return out;
    }

    private Object saveConsent(Call c) throws IOException {
        final JsonNode body = c.json();
        final ObjectNode claim = claims.get(String.valueOf(text(body, "custRefId")).toUpperCase());
        if (claim == null || !claim.get("lastName").asText().equalsIgnoreCase(String.valueOf(text(body, "consentUserLastName")))) {
            throw new Fail(404, "CNS-401", "Claim not found", "The claim reference and last name do not match a claim.");
        }
        final JsonNode docs = body.path("userConsentDocument");
        if (docs.size() == 0) throw new Fail(400, "CNS-400", "No documents", "At least one document is required.");
        for (JsonNode d : docs) {
            final JsonNode current = consentDoc(text(d, "consentCategoryType"), String.valueOf(text(d, "consentDocumentLanguage")));
            if (!current.get("version").asText().equals(text(d, "consentDocumentVersion"))) {
                throw new Fail(409, "CNS-409", "Outdated document", "Version " + text(d, "consentDocumentVersion") + " of "
                        + current.get("category").asText() + " is not the latest.");
            }
        }
        for (JsonNode d : docs) {
            claim.with("consents").set(text(d, "consentCategoryType"), ((ObjectNode) d.deepCopy()).put("acceptedAt", Instant.now().toString()));
        }
        return null;
    }

    // endregion

    // region Vehicle and STP

    private static String vinOf(JsonNode body) {
        return body.isTextual() ? body.asText() : text(body, "vin");
    }

    /** The parts near a point of impact (1-12, clockwise from the front) for a decoded standard vehicle. */
    private Object vehicleParts(Call c) throws IOException {
        final String id = String.valueOf(text(c.json(), "standardVehicleId"));
        final int poi = c.json().path("poi").asInt(-1);
        if (!id.matches("[A-Z]{3}\\d{6}[A-Z]{2}") || poi < 1 || poi > 12) {
            throw new Fail(400, "VEH-400", "Bad request", "A decoded standard vehicle id and a point of impact 1-12 are required.");
        }
        final String zone = poi >= 11 || poi == 1 ? "FRONT" : poi <= 4 ? "RIGHT" : poi <= 7 ? "REAR" : "LEFT";
        final ObjectNode out = obj();
        final ArrayNode items = out.putArray("universalKeysForVehicle");
        for (String[] p : PARTS) {
            if (!p[1].equals(zone)) continue;
            final ObjectNode item = items.addObject().put("universalKey", Integer.parseInt(p[0])).put("description", p[2]).put("groupDescription", p[3]);
            final ArrayNode locations = item.putArray("locations");
            if (p[4].isEmpty()) locations.add(zone.equals("LEFT") ? "L" : zone.equals("RIGHT") ? "R" : "C");
            else for (String l : p[4].split(",")) locations.add(l);
            for (String op : p[5].split(",")) item.withArray("allowedOperations").add(op);
        }
        return out;
    }

    // universal key, zone, description, group, locations (empty = the zone's side), operations
    private static final String[][] PARTS = {
            {"1101", "FRONT", "Front Bumper Cover", "Front Bumper", "C", "REPAIR,REPLACE,REFINISH"},
            {"1102", "FRONT", "Hood", "Hood", "C", "REPAIR,REPLACE,REFINISH"},
            {"1103", "FRONT", "Grille", "Front Body", "C", "REPLACE"},
            {"1104", "FRONT", "Headlamp Assembly", "Lamps", "L,R", "REPLACE"},
            {"1201", "REAR", "Rear Bumper Cover", "Rear Bumper", "C", "REPAIR,REPLACE,REFINISH"},
            {"1202", "REAR", "Trunk Lid", "Rear Body", "C", "REPAIR,REPLACE,REFINISH"},
            {"1203", "REAR", "Tail Lamp Assembly", "Lamps", "L,R", "REPLACE"},
            {"1301", "LEFT", "Front Door Shell", "Doors", "", "REPAIR,REPLACE,REFINISH"},
            {"1302", "LEFT", "Rear Door Shell", "Doors", "", "REPAIR,REPLACE,REFINISH"},
            {"1303", "LEFT", "Fender", "Front Body", "", "REPAIR,REPLACE,REFINISH"},
            {"1304", "LEFT", "Quarter Panel", "Rear Body", "", "REPAIR,REFINISH"},
            {"1305", "LEFT", "Outside Mirror", "Doors", "", "REPLACE"},
            {"1301", "RIGHT", "Front Door Shell", "Doors", "", "REPAIR,REPLACE,REFINISH"},
            {"1302", "RIGHT", "Rear Door Shell", "Doors", "", "REPAIR,REPLACE,REFINISH"},
            {"1303", "RIGHT", "Fender", "Front Body", "", "REPAIR,REPLACE,REFINISH"},
            {"1304", "RIGHT", "Quarter Panel", "Rear Body", "", "REPAIR,REFINISH"},
            {"1305", "RIGHT", "Outside Mirror", "Doors", "", "REPLACE"},
    };

    private Object stpProcess(Call c) throws IOException {
        final JsonNode body = c.json();
        final ObjectNode claim = open(claim(text(body, "claimReferenceId"), text(body, "companyCode")));
        if (!claim.at("/config/stpFlowEnabled").asBoolean()) throw new Fail(409, "STP-409", "Not an STP claim", "This claim is not in the STP flow.");
        if (body.path("parts").size() == 0) throw new Fail(400, "STP-400", "No parts", "At least one damaged part is required.");
        for (JsonNode part : body.get("parts")) {
            boolean known = false;
            for (String[] p : PARTS) known |= p[0].equals(part.path("magicKey").asText());
            if (!known) throw new Fail(400, "STP-401", "Unknown part", "No part with key " + part.path("magicKey").asText() + ".");
        }
        final int processId = processIds.incrementAndGet();
        claim.set("stpParts", body.get("parts"));
        claim.put("stpProcessId", processId);
        return obj().put("claimReferenceNumber", claim.get("claimReferenceId").asText()).put("companyCode", claim.get("companyCode").asText())
                .put("processId", processId);
    }

    // endregion

    // region Salvor (quick valuation)

    /** Assignments of a yard: {yardNumber} (also assignmentId, or a location's yard) -> {assignments}. */
    private Object salvorAssignments(Call c) throws IOException {
        final JsonNode body = c.json();
        final String yard = body.has("yardNumber") ? text(body, "yardNumber") : text(body, "assignmentId");
        final JsonNode list = data.path("salvageYards").path(String.valueOf(yard));
        if (list.isMissingNode()) throw new Fail(404, "SLV-404", "Yard not found", "No salvage yard " + yard + ".");
        final ObjectNode out = obj();
        final ArrayNode assignments = out.putArray("assignments");
        for (JsonNode a : list) {
            final ObjectNode copy = a.deepCopy();
            final ObjectNode claim = claims.get(a.get("custClmRefId").asText());
            final ArrayNode vehicles = VinDecoder.decode(json, a.get("vin").asText());
            if (vehicles.size() > 0) {
                copy.put("vehYear", vehicles.get(0).get("year").asInt()).put("vehMake", vehicles.get(0).get("makeName").asText())
                        .put("vehModel", vehicles.get(0).get("modelName").asText());
            }
            if (claim != null && claim.path("savedOptions").has(a.get("assignmentId").asText())) copy.put("assgnStatus", "SUBMITTED");
            assignments.add(copy);
        }
        return out;
    }

    private JsonNode salvorAssignment(JsonNode body) {
        final String id = String.valueOf(text(body, body.has("assignmentID") ? "assignmentID" : "assignmentId"));
        for (JsonNode yard : data.path("salvageYards")) {
            for (JsonNode a : yard) if (a.get("assignmentId").asText().equals(id)) return a;
        }
        throw new Fail(404, "SLV-405", "Assignment not found", "No salvage assignment " + id + ".");
    }

    /** [{companyCode, configType, configName, configValue}] for the requested companies and config type. */
    private Object companyConfigs(Call c) throws IOException {
        final String type = String.valueOf(text(c.json(), "configType"));
        final ArrayNode out = json.createArrayNode();
        for (JsonNode company : c.json().path("companies")) {
            final JsonNode config = data.path("companyConfigs").path(company.asText()).path(type);
            for (Iterator<Map.Entry<String, JsonNode>> it = config.fields(); it.hasNext(); ) {
                final Map.Entry<String, JsonNode> e = it.next();
                out.addObject().put("companyCode", company.asText()).put("configType", type).put("configName", e.getKey())
                        .put("configValue", e.getValue().asText());
            }
        }
        return out;
    }

    /** Equipment options for the assignment's vehicle; the options saved for it stay selected. */
    private Object equipmentOptions(JsonNode assignment) {
        final ArrayNode vehicles = VinDecoder.decode(json, assignment.get("vin").asText());
        final boolean ev = vehicles.size() > 0 && vehicles.get(0).get("engineName").asText().equals("Electric");
        final ObjectNode claim = claims.get(assignment.get("custClmRefId").asText());
        final JsonNode saved = claim == null ? null : claim.path("savedOptions").path(assignment.get("assignmentId").asText());
        final String[][] groups = {
                {"TRN", "Transmission", "radio", ev ? "EVD:Single Speed" : "AUT:Automatic", "MAN:Manual"},
                {"SEA", "Seats", null, "LEA:Leather Seats", "HTS:Heated Seats"},
                {"ROF", "Roof", null, "SUN:Sunroof", "PAN:Panoramic Roof"},
        };
        final ObjectNode out = obj();
        final ArrayNode optionGroups = out.putArray("optionGroups");
        for (String[] g : groups) {
            final ObjectNode group = optionGroups.addObject().put("optionGroupCode", g[0]).put("optionGroupName", g[1]);
            for (int i = 3; i < g.length; i++) {
                final String[] o = g[i].split(":");
                boolean selected = false;
                if (saved != null) for (JsonNode s : saved) selected |= s.asText().equals(o[0]);
                group.withArray("options").addObject().put("optionCode", o[0]).put("selected", selected).putObject("option")
                        .put("mutuallyExclusiveGroup", g[2]).put("abbreviationDescription", o[0]).put("description", o[1]);
            }
        }
        return out;
    }

    /** Saves the selected option codes of an assignment: {assignmentId, options: [codes or {optionCode, selected}]}. */
    private Object saveOptions(Call c) throws IOException {
        final JsonNode assignment = salvorAssignment(c.json());
        final ObjectNode claim = claims.get(assignment.get("custClmRefId").asText());
        final ArrayNode codes = json.createArrayNode();
        for (JsonNode o : c.json().path("options")) {
            if (o.isTextual()) codes.add(o.asText());
            else if (o.path("selected").asBoolean(true)) codes.add(o.path("optionCode").asText());
        }
        claim.with("savedOptions").set(assignment.get("assignmentId").asText(), codes);
        return obj().put("assignmentId", assignment.get("assignmentId").asLong()).put("status", "SUBMITTED").put("savedOptions", codes.size());
    }

    // endregion

    // region Formats: multipart bodies and PDF

    /** Parses a multipart/form-data body: parts with a file name become byte[], the others String. */
    static Map<String, Object> multipart(String contentType, byte[] body) {
        final Map<String, Object> parts = new LinkedHashMap<>();
        final int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        final byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            final int headerStart = start + boundary.length + 2;
            final int next = indexOf(body, boundary, headerStart);
            if (next < 0) break;
            final int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) break;
            final String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            final byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            final String name = attribute(headers, "name");
            if (name != null) parts.put(name, attribute(headers, "filename") != null ? content : new String(content, StandardCharsets.UTF_8));
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static List<String> wrap(String text, int width) {
        final List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() + word.length() >= width) {
                lines.add(line.toString().trim());
                line = new StringBuilder();
            }
            line.append(word).append(' ');
        }
        lines.add(line.toString().trim());
        return lines;
    }

    /** A one-page PDF (Helvetica, WinAnsi) showing the given lines. */
    static byte[] pdf(List<String> lines) {
        final StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 72 740 Td\n");
        for (String line : lines) text.append('(').append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*\n");
        text.append("ET");
        final String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
        };
        final StringBuilder out = new StringBuilder("%PDF-1.4\n");
        final int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        final int xref = out.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // endregion
}
