package server;

import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the verification server, which these machines cannot reach: a JDK HttpServer on
 * 127.0.0.1 answering the SDK's posts (sdk_auth, sdk_faceid, sdk_faceid_real_auth, sdk_close) from
 * what it receives. It knows one app key, issues order ids, refuses an unknown or closed order as
 * expired, refuses an empty image, and answers real_auth by comparing the posted id_no and name
 * with its card. OCR, liveness scoring and face comparison can't be had: the card fields and the
 * scores are the values it is started with. It keeps every multipart post and tracking event.
 */
public class VerificationServer {
    /** The text parts of every post, with "path" added, in arrival order. */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The tracking events received with sdk_close. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** When true, every order counts as expired. */
    public volatile boolean expireOrders;

    private final String appKey;
    private final Map<String, String> card;
    private final Map<String, String> scores;
    private final Set<String> openOrders = ConcurrentHashMap.newKeySet();
    private final HttpServer httpServer;

    /**
     * @param card   OCR answer: name, gender, race, birth, address, id_no, issued_by, valid_date
     * @param scores liveness_score, similarity, real_auth_similarity
     */
    public VerificationServer(String appKey, Map<String, String> card, Map<String, String> scores) throws IOException {
        this.appKey = appKey;
        this.card = card;
        this.scores = scores;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/sdk/faceid/3.0/", this::handle);
        httpServer.start();
    }

    /** scheme://host:port of this server. */
    public String url() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> texts = new HashMap<String, String>();
            Map<String, Integer> imageSizes = new HashMap<String, Integer>();
            parse(exchange, texts, imageSizes);
            texts.put("path", path);
            posts.add(texts);
            String[] segments = path.split("/");
            reply = answer(segments[4], segments[5], texts, imageSizes);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String key, String endpoint, Map<String, String> texts, Map<String, Integer> imageSizes) throws JSONException {
        if (!appKey.equals(key)) {
            return fail("INVALID_APP_KEY", "unknown app key: " + key);
        }
        if (endpoint.equals("sdk_auth")) {
            String orderId = UUID.randomUUID().toString().replace("-", "");
            openOrders.add(orderId);
            return success(new JSONObject().put("order_id", orderId));
        }
        String orderId = texts.get("order_id");
        if (expireOrders || !openOrders.contains(orderId)) {
            return fail(ApiErrorCode.EXPIRED_ORDER_ID.getCode(), "unknown or closed order: " + orderId);
        }
        if (endpoint.equals("sdk_close")) {
            JSONArray received = new JSONArray(texts.get("events"));
            for (int i = 0; i < received.length(); i++) {
                events.add(received.getJSONObject(i));
            }
            openOrders.remove(orderId);
            return success(new JSONObject());
        }
        for (Map.Entry<String, Integer> image : imageSizes.entrySet()) {
            if (image.getValue() == 0) {
                return fail("IMAGE_EMPTY", "empty image: " + image.getKey());
            }
        }
        String command = texts.get("command");
        if (command.startsWith("recognize")) {
            return success(new JSONObject(card));
        }
        if (!command.startsWith("liveness")) {
            return success(new JSONObject());
        }
        JSONObject data = new JSONObject().put("liveness_score", scores.get("liveness_score"));
        if (command.contains("face_compare")) {
            data.put("similarity", scores.get("similarity"));
        }
        if (endpoint.equals("sdk_faceid_real_auth")) {
            boolean same = card.get("id_no").equals(texts.get("id_no")) && card.get("name").equals(texts.get("name"));
            data.put("verify_status", same ? "1" : "2");
            data.put("reason", same ? "姓名与身份证号一致" : "姓名与身份证号不一致");
            data.put("reason_code", same ? "0" : "1");
            data.put("real_auth_similarity", scores.get("real_auth_similarity"));
        }
        return success(data);
    }

    private static JSONObject success(JSONObject data) throws JSONException {
        return new JSONObject().put("success", true).put("data", data);
    }

    private static JSONObject fail(String errorCode, String message) throws JSONException {
        return new JSONObject().put("success", false).put("error_code", errorCode).put("message", message);
    }

    private static void parse(final HttpExchange exchange, Map<String, String> texts, Map<String, Integer> imageSizes) throws Exception {
        FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
            @Override
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            @Override
            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            @Override
            public int getContentLength() {
                return -1;
            }

            @Override
            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        while (items.hasNext()) {
            FileItemStream item = items.next();
            byte[] bytes = IOUtils.toByteArray(item.openStream());
            if (item.isFormField()) {
                texts.put(item.getFieldName(), new String(bytes, StandardCharsets.UTF_8));
            } else {
                imageSizes.put(item.getFieldName(), bytes.length);
            }
        }
    }
}
