/*
 * Stand-in for the UPA web services and the Directions service, which cannot be had here: a small
 * local HTTP server (JDK com.sun.net.httpserver + Gson) that answers the app's requests on
 * 127.0.0.1. Users, schools, points of interest and menu URLs come from stubs/server/upa-data.json;
 * tokens, evaluations and bus confirmations are kept in memory only. Directions are computed as
 * straight segments between the given points. Requests are matched by path suffix.
 */
package standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpaServer {

    private static final String DATA_FILE = "stubs/server/upa-data.json";
    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");
    private static final String MSG_TOKEN = "Token inválido ou expirado.";

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();          // user -> current token
    private final List<Map<String, Object>> avaliacoes = new ArrayList<>();
    private final List<Map<String, Object>> onibus = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private UpaServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
    }

    public static UpaServer start(int port) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        UpaServer server = new UpaServer(http, data);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/upa_avaliacao/";
    }

    public String directionsUrl() {
        return "http://127.0.0.1:" + port() + "/maps/api/directions/json";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        UpaServer server = start(port);
        System.out.println("UPA stand-in: base URL " + server.baseUrl() + " , directions URL " + server.directionsUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        JsonObject answer;
        try {
            if (path.endsWith("servicos/urls.php")) {
                answer = ok();
                answer.add("urls", data.get("urls"));
            } else if (path.endsWith("servicos/lista_escolas.php")) {
                answer = ok();
                answer.add("lista_escolas", data.get("escolas"));
            } else if (path.endsWith("servicos/pontos_upa.php")) {
                answer = new JsonObject();
                answer.add("pontos", data.get("pontos"));
            } else if (path.endsWith("servicos/inserir_avaliacao.php")) {
                answer = avaliacao(form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("servicos/autenticacao_upa.php")) {
                answer = autenticacao(form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("servicos/valida_token_autenticacao.php")) {
                Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
                answer = tokenValid(f.get("user"), f.get("token"))
                        ? result(true, "Token válido.") : result(false, MSG_TOKEN);
            } else if (path.endsWith("servicos/inserir_onibus_pendentes_json.php")) {
                answer = onibusPendentes(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (path.endsWith("servicos/inserir_onibus.php")) {
                answer = inserirOnibus(form(new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("maps/api/directions/json")) {
                answer = directions(form(ex.getRequestURI().getRawQuery()));
            } else {
                status = 404;
                answer = new JsonObject();
                answer.addProperty("erro", "Serviço não encontrado: " + path);
            }
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("retorno", false);
            answer.addProperty("erro", "Requisição inválida: " + e);
        }
        byte[] out = new GsonBuilder().disableHtmlEscaping().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Decodes "a=1&b=2" (form body or raw query) as UTF-8; absent fields are simply missing. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("retorno", true);
        return o;
    }

    /** {"retorno":b,"resultado":{"retorno":b,"mensagem":msg}} */
    private static JsonObject result(boolean b, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("retorno", b);
        r.addProperty("mensagem", msg);
        JsonObject o = new JsonObject();
        o.addProperty("retorno", b);
        o.add("resultado", r);
        return o;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- UPA services

    private JsonObject avaliacao(Map<String, String> f) {
        Integer nota = toInt(f.get("avaliacao_evento"));
        if (nota == null || nota < 1 || nota > 5) {
            return result(false, "Avaliação inválida: informe uma nota de 1 a 5.");
        }
        Map<String, Object> a = new HashMap<>();
        a.put("nota", nota);
        a.put("comentario", f.get("comentario_evento"));
        a.put("device_id", f.get("device_id"));
        avaliacoes.add(a);
        return result(true, "Avaliação registrada. Obrigado!");
    }

    private JsonObject autenticacao(Map<String, String> f) {
        String user = f.get("user");
        String password = f.get("password");
        for (JsonElement e : data.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user").getAsString().equals(user) && u.get("password").getAsString().equals(password)) {
                byte[] b = new byte[16];
                random.nextBytes(b);
                StringBuilder token = new StringBuilder();
                for (byte x : b) {
                    token.append(String.format("%02x", x));
                }
                tokens.put(user, token.toString());
                JsonObject aut = new JsonObject();
                aut.addProperty("token", token.toString());
                aut.addProperty("usuario", user);
                JsonObject o = result(true, "Usuário autenticado.");
                o.add("autenticacao", aut);
                return o;
            }
        }
        return result(false, "Usuário ou senha inválidos.");
    }

    private boolean tokenValid(String user, String token) {
        return user != null && token != null && token.equals(tokens.get(user));
    }

    private JsonObject escola(Integer id) {
        for (JsonElement e : data.getAsJsonArray("escolas")) {
            if (id != null && e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void keepOnibus(int id, Integer quantidade, String user) {
        Map<String, Object> c = new HashMap<>();
        c.put("id_escola", id);
        c.put("quantidade", quantidade);
        c.put("user", user);
        onibus.add(c);
    }

    private JsonObject inserirOnibus(Map<String, String> f) {
        if (!tokenValid(f.get("user"), f.get("token"))) {
            return result(false, MSG_TOKEN);
        }
        Integer id = toInt(f.get("id_onibus"));
        JsonObject escola = escola(id);
        if (escola == null) {
            return result(false, "Escola não encontrada.");
        }
        keepOnibus(id, toInt(f.get("quantidade")), f.get("user"));
        return result(true, "Ônibus confirmado: " + escola.get("descricao").getAsString() + ".");
    }

    private JsonObject onibusPendentes(JsonObject req) {
        String user = req.has("user") && !req.get("user").isJsonNull() ? req.get("user").getAsString() : null;
        String token = req.has("token") && !req.get("token").isJsonNull() ? req.get("token").getAsString() : null;
        if (!tokenValid(user, token)) {
            return result(false, MSG_TOKEN);
        }
        JsonArray lista = req.has("onibus") ? req.getAsJsonArray("onibus") : new JsonArray();
        for (JsonElement e : lista) {
            JsonObject o = e.getAsJsonObject();
            Integer id = o.has("id") ? o.get("id").getAsInt() : null;
            if (escola(id) == null) {
                return result(false, "Escola não encontrada: " + id + ". Nenhuma confirmação registrada.");
            }
        }
        for (JsonElement e : lista) {
            JsonObject o = e.getAsJsonObject();
            Integer q = o.has("quantidadePessoas") ? o.get("quantidadePessoas").getAsInt() : null;
            keepOnibus(o.get("id").getAsInt(), q, user);
        }
        return result(true, lista.size() + " confirmações de ônibus registradas.");
    }

    // ---------------------------------------------------------------- Directions

    private static JsonObject directions(Map<String, String> q) {
        JsonObject o = new JsonObject();
        o.add("routes", new JsonArray());
        String key = q.get("key");
        // Any non-empty key is accepted here, whereas the real Directions API also rejects keys
        // that are not valid.
        if (key == null || key.isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            o.addProperty("error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
            return o;
        }
        // Only "lat,lng" pairs within range are understood, while the real service also takes
        // addresses and place IDs; here those give INVALID_REQUEST.
        double[] origin = point(q.get("origin"));
        double[] destination = point(q.get("destination"));
        List<double[]> waypoints = new ArrayList<>();
        boolean optimize = false;
        String w = q.getOrDefault("waypoints", "");
        if (w.startsWith("optimize:true")) {
            optimize = true;
            w = w.substring("optimize:true".length());
            w = w.startsWith("|") ? w.substring(1) : w;
        }
        boolean bad = origin == null || destination == null;
        if (!w.isEmpty()) {
            for (String s : w.split("\\|", -1)) {
                double[] p = point(s);
                bad |= p == null;
                waypoints.add(p);
            }
        }
        if (bad) {
            o.addProperty("status", "INVALID_REQUEST");
            return o;
        }

        // Waypoint order: as given, or greedily nearest-next from the origin.
        List<Integer> order = new ArrayList<>();
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < waypoints.size(); i++) {
            (optimize ? left : order).add(i);
        }
        double[] current = origin;
        // Picking the nearest remaining waypoint from each point ignores the destination, so for
        // optimize:true this order can differ from the one the real service returns for the same
        // waypoints.
        while (!left.isEmpty()) {
            Integer best = left.get(0);
            for (Integer i : left) {
                if (haversine(current, waypoints.get(i)) < haversine(current, waypoints.get(best))) {
                    best = i;
                }
            }
            left.remove(best);
            order.add(best);
            current = waypoints.get(best);
        }
        List<double[]> route = new ArrayList<>();
        route.add(origin);
        for (int i : order) {
            route.add(waypoints.get(i));
        }
        route.add(destination);

        // Times come from a fixed speed per mode with no road or traffic data, unlike the real
        // service; for example, 1000 m walking at 5/3.6 ≈ 1.389 m/s gives 720 s, shown as "12
        // min".
        double speed = speedKmh(q.get("mode")) / 3.6;  // m/s
        JsonArray steps = new JsonArray();
        double total = 0;
        for (int i = 0; i + 1 < route.size(); i++) {
            double d = haversine(route.get(i), route.get(i + 1));
            total += d;
            JsonObject step = new JsonObject();
            step.add("distance", distance(d));
            step.add("duration", duration(d / speed));
            step.add("start_location", latLng(route.get(i)));
            step.add("end_location", latLng(route.get(i + 1)));
            step.addProperty("html_instructions", "Siga em direção a <b>"
                    + route.get(i + 1)[0] + "," + route.get(i + 1)[1] + "</b>");
            steps.add(step);
        }
        // The whole route goes into a single leg, with one step per straight segment, whereas the
        // real service returns one leg per stretch between consecutive waypoints.
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(total));
        leg.add("duration", duration(total / speed));
        leg.add("start_location", latLng(origin));
        leg.add("end_location", latLng(destination));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(route));
        JsonArray wo = new JsonArray();
        order.forEach(wo::add);
        JsonObject r = new JsonObject();
        r.add("overview_polyline", polyline);
        r.add("waypoint_order", wo);
        r.add("legs", legs);
        o.getAsJsonArray("routes").add(r);
        o.addProperty("status", "OK");
        return o;
    }

    /** "lat,lng" -> {lat, lng}, or null when missing or not a valid coordinate. */
    private static double[] point(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double speedKmh(String mode) {
        if ("walking".equals(mode)) {
            return 5;
        } else if ("bicycling".equals(mode)) {
            return 15;
        } else if ("transit".equals(mode)) {
            return 20;
        }
        return 40;  // driving, and the default
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject distance(double meters) {
        long m = Math.round(meters);
        JsonObject o = new JsonObject();
        o.addProperty("text", m < 1000 ? m + " m" : String.format(PT_BR, "%.1f km", m / 1000.0));
        o.addProperty("value", m);
        return o;
    }

    private static JsonObject duration(double seconds) {
        long s = Math.round(seconds);
        JsonObject o = new JsonObject();
        o.addProperty("text", Math.max(1, Math.round(seconds / 60)) + " min");
        o.addProperty("value", s);
        return o;
    }

    private static JsonObject latLng(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    /** Standard encoded polyline of the points (1e-5 degrees, deltas, zig-zag, 5-bit chunks). */
    private static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0;
        long prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - prevLat, sb);
            encodeValue(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
