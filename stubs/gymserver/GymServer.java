/*
 * Stand-in for the gym's API server, run on loopback by the tests and by the start: a small
 * working replacement that keeps members, the classes of the coming days (from seed.json, dates
 * relative to today), bookings, favourites, waiting lists, live seats, subscriptions and tokens in
 * memory, and serves the placeholder images under images/.
 */
package gymserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GymServer {
    record Booking(int id, String at) {}
    record Session(String numSocio, long expires) {}

    public long tokenLifeMillis = 30 * 60 * 1000;
    public final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, Session> accessTokens = new HashMap<>();
    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, Map<String, Booking>> bookings = new HashMap<>();
    final Map<String, Map<String, Integer>> waiting = new HashMap<>();
    final Map<String, Set<String>> live = new HashMap<>();
    final Map<String, Set<String>> favourites = new HashMap<>();
    final Map<String, Set<String>> subscriptions = new HashMap<>();
    public final JSONObject seed;
    final Path dir;
    final HttpServer http;
    int nextId = 1;

    public GymServer(Path dir, int port) throws Exception {
        this.dir = dir;
        seed = new JSONObject(Files.readString(dir.resolve("seed.json")));
        JSONArray seedMembers = seed.getJSONArray("members");
        for (int i = 0; i < seedMembers.length(); i++)
            members.put(seedMembers.getJSONObject(i).getString("numSocio"), seedMembers.getJSONObject(i));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/apiLogin.php", ex -> answer(ex, login(ex)));
        http.createContext("/apiGroupClasses.php", ex -> answer(ex, classes(ex)));
        http.createContext("/images/", this::image);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange ex, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private void image(HttpExchange ex) throws IOException {
        Path file = dir.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(dir.resolve("images")) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String method(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        return query != null && query.startsWith("method=") ? query.substring(7) : "";
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private synchronized JSONObject login(HttpExchange ex) throws IOException {
        JSONObject in = body(ex);
        JSONObject out = new JSONObject();
        try {
            String numSocio = in.optString("numSocio");
            JSONObject member = members.get(numSocio);
            if (method(ex).equals("login")) {
                if (member == null || !member.getString("password").equals(in.optString("password")))
                    return out.put("successLogin", 0).put("message", "Número de sócio ou palavra-passe errados.");
                String refresh = UUID.randomUUID().toString();
                refreshTokens.put(refresh, numSocio);
                return out.put("successLogin", 1).put("accessToken", newAccessToken(numSocio)).put("refreshToken", refresh)
                        .put("idGinasio", seed.getString("idGinasio")).put("nome", member.getString("nome"));
            }
            if (method(ex).equals("refreshToken")) {
                if (!numSocio.equals(refreshTokens.get(in.optString("refreshToken"))))
                    return out.put("successRefreshToken", 0).put("message", "Sessão terminada.");
                return out.put("successRefreshToken", 1).put("accessToken", newAccessToken(numSocio));
            }
            return out.put("status", 404).put("message", "Método desconhecido.");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private String newAccessToken(String numSocio) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, new Session(numSocio, System.currentTimeMillis() + tokenLifeMillis));
        return token;
    }

    private synchronized JSONObject classes(HttpExchange ex) throws IOException {
        JSONObject in = body(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session session = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
        try {
            if (session == null || session.expires() < System.currentTimeMillis())
                return new JSONObject().put("status", 401).put("message", "Token inválido ou expirado.");
            return call(method(ex), in, session.numSocio());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private JSONObject call(String method, JSONObject in, String m) throws Exception {
        JSONObject out = new JSONObject();
        String key = in.optString("data_atividade") + "|" + in.optString("idFuncionariosAtividadesGrupo");
        String success = "success" + method.substring(0, 1).toUpperCase() + method.substring(1);
        JSONObject seedClass = findClass(in.optString("idFuncionariosAtividadesGrupo"));
        Map<String, Booking> booked = bookings.computeIfAbsent(key, k -> new LinkedHashMap<>());
        Map<String, Integer> queue = waiting.computeIfAbsent(key, k -> new LinkedHashMap<>());
        switch (method) {
            case "getAllGroupClassesByClientAndProfile":
                return out.put(success, 1).put("getAllGroupClassesByClientAndProfile", classesAnswer(m, null));
            case "addFavoriteGroupClass":
                favourites.computeIfAbsent(m, k -> new HashSet<>()).add(in.optString("idFuncionariosAtividadesGrupo"));
                return out.put(success, 1);
            case "removeFavoriteGroupClass":
                favourites.computeIfAbsent(m, k -> new HashSet<>()).remove(in.optString("idFuncionariosAtividadesGrupo"));
                return out.put(success, 1);
            case "subscribeOrUnsubscribeGroupClass": {
                Set<String> mine = subscriptions.computeIfAbsent(m, k -> new HashSet<>());
                if (in.optString("mode").equals("subscribe") ? mine.add(in.optString("fk_idPerfil")) : mine.remove(in.optString("fk_idPerfil")))
                    return out.put(success, 1).put("title", "Turma")
                            .put("message", in.optString("mode").equals("subscribe") ? "Inscrição na turma feita." : "Saiu da turma.");
                return out.put(success, 0).put("title", "Turma").put("message", "Nada a alterar na turma.");
            }
        }
        if (seedClass == null || dayIndex(in.optString("data_atividade")) < 0)
            return out.put(success, 0).put("title", "Aula").put("message", "Aula não encontrada.");
        JSONObject item = item(seedClass, in.optString("data_atividade"), m);
        switch (method) {
            case "addPreReservationOfClientToActivityGroupClasses":
                if (!item.getString("dataBloqueioPreReservasMobile").equals("null"))
                    return out.put(success, 0).put("title", "Reserva").put("message", "As suas reservas estão bloqueadas até " + item.getString("dataBloqueioPreReservasMobile") + ".");
                if (!item.getBoolean("canPreReservateGroupClassNow"))
                    return out.put(success, 0).put("title", "Reserva").put("message", item.getString("canPreReservateGroupClassNowMessage"));
                booked.put(m, new Booking(nextId++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                queue.remove(m);
                break;
            case "uncheckPreReservationOfClientToActivityGroupClasses":
                if (booked.remove(m) == null)
                    return out.put(success, 0).put("title", "Reserva").put("message", "Não tem reserva nesta aula.");
                // the first of the waiting list takes the seat freed
                if (!queue.isEmpty()) {
                    String next = queue.keySet().iterator().next();
                    queue.remove(next);
                    booked.put(next, new Booking(nextId++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                }
                break;
            case "addClientToWaitingListOfActivityGroupClasses":
                if (!item.getBoolean("showWaitingListButton") || queue.containsKey(m))
                    return out.put(success, 0).put("title", "Lista de espera").put("message", "Não pode entrar na lista de espera desta aula.");
                queue.put(m, nextId++);
                break;
            case "removeClientFromWaitingListOfActivityGroupClasses":
                if (queue.remove(m) == null)
                    return out.put(success, 0).put("title", "Lista de espera").put("message", "Não está na lista de espera desta aula.");
                break;
            case "addReservationOfClientToActivityGroupClassesOnLive": {
                Set<String> seats = live.computeIfAbsent(key, k -> new HashSet<>());
                if (!seats.contains(m) && seats.size() >= seedClass.optInt("online"))
                    return out.put(success, 0).put("messageAddReservationOfClientToActivityGroupClassesOnLive", "Não há lugares live nesta aula.");
                seats.add(m);
                return out.put(success, 1).put("messageAddReservationOfClientToActivityGroupClassesOnLive", "Lugar live reservado.");
            }
            default:
                return out.put("status", 404).put("message", "Método desconhecido.");
        }
        return out.put(success, 1).put("getAllGroupClassesByClientAndProfile", classesAnswer(m, in.optJSONObject("reloadItemsForTheDay")));
    }

    private JSONObject findClass(String id) throws Exception {
        JSONArray all = seed.getJSONArray("classes");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("id").equals(id))
                return all.getJSONObject(i);
        return null;
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private int dayIndex(String date) throws Exception {
        for (int i = 0; i < seed.getInt("dias"); i++)
            if (day(i).equals(date))
                return i;
        return -1;
    }

    /**
     * Every day's classes, or with reload only the day it names, in the order of its ids.
     */
    private JSONObject classesAnswer(String m, JSONObject reload) throws Exception {
        JSONArray days = new JSONArray();
        boolean hasLive = false;
        JSONArray all = seed.getJSONArray("classes");
        for (int i = 0; i < all.length(); i++)
            hasLive |= all.getJSONObject(i).optInt("online") > 0;
        for (int d = 0; d < seed.getInt("dias"); d++) {
            if (reload != null && !day(d).equals(reload.optString("data_atividade")))
                continue;
            ArrayList<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < all.length(); i++)
                items.add(item(all.getJSONObject(i), day(d), m));
            items.sort((a, b) -> a.optString("hora").compareTo(b.optString("hora")));
            if (reload != null && reload.optJSONArray("order") != null) {
                ArrayList<String> order = new ArrayList<>();
                for (int i = 0; i < reload.getJSONArray("order").length(); i++)
                    order.add(reload.getJSONArray("order").getString(i));
                items.sort(Comparator.comparingInt(a -> order.contains(a.optString("id_funcionariosAtividadesGrupo"))
                        ? order.indexOf(a.optString("id_funcionariosAtividadesGrupo")) : Integer.MAX_VALUE));
            }
            days.put(new JSONObject().put("date", day(d)).put("classes", new JSONArray(items)));
        }
        return new JSONObject().put("currDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("hasLiveClasses", hasLive).put("modoPreReserva", seed.getInt("modoPreReserva")).put("days", days);
    }

    /**
     * One class on one day as member m sees it, with the booking rules: bookings open
     * inicioPreReserva hours before the start and close fimPreReserva hours before it; a
     * booking is confirmed (has a reservation id) from inicioReserva hours before.
     */
    private JSONObject item(JSONObject c, String date, String m) throws Exception {
        String key = date + "|" + c.getString("id");
        Booking booking = bookings.getOrDefault(key, Map.of()).get(m);
        int taken = c.getInt("ocupados") + bookings.getOrDefault(key, Map.of()).size();
        int capacity = c.getInt("lotacao");
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + c.getString("hora")).getTime();
        long end = start + c.getInt("duracao") * 60_000L;
        long hour = 3_600_000L, now = System.currentTimeMillis();
        long opens = start - seed.getInt("inicioPreReserva") * hour, closes = start - seed.getInt("fimPreReserva") * hour;
        boolean full = taken >= capacity;
        String why = "";
        if (booking != null || capacity == 0)
            why = "";
        else if (now >= end)
            why = "A aula já terminou.";
        else if (now >= closes)
            why = "As reservas desta aula já fecharam.";
        else if (now < opens)
            why = "As reservas abrem a " + new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm").format(new Date(opens)) + ".";
        else if (full)
            why = "A aula está lotada.";
        boolean canBook = booking == null && capacity > 0 && now >= opens && now < closes && !full;
        int blockedDays = members.get(m).optInt("bloqueioDias");
        String perfil = c.optString("perfil", "0");
        JSONArray links = c.optJSONArray("links") == null ? new JSONArray() : c.getJSONArray("links");
        JSONArray liveLinks = new JSONArray(), liveDescs = new JSONArray();
        for (int i = 0; i < links.length(); i++) {
            liveLinks.put(links.getJSONObject(i).getString("url"));
            liveDescs.put(links.getJSONObject(i).getString("desc"));
        }
        return new JSONObject()
                .put("code", c.getString("code")).put("nomeAtividade", c.getString("nome")).put("localAtividade", c.getString("local"))
                .put("duracao", "" + c.getInt("duracao")).put("hora", c.getString("hora")).put("nome_imagem", c.getString("imagem"))
                .put("ultimaAlteracaoMedia", "1").put("numFuncionario", c.getString("numFuncionario")).put("ultimaAlteracaoFotoProf", "1")
                .put("professorResponsavel", c.getString("prof"))
                .put("totalPreReservas", "" + taken).put("lotacaoTotalPreReservas", "" + capacity)
                .put("totalReservas", "" + taken).put("lotacaoTotal", "" + c.getInt("sala"))
                .put("lotacaoTotalOnline", c.optString("online")).put("totalReservasOnline", "" + live.getOrDefault(key, Set.of()).size())
                .put("favoritos", favourites.getOrDefault(m, Set.of()).contains(c.getString("id")) ? "1" : "0")
                .put("dataRegistoReserva", booking == null ? "null" : booking.at())
                .put("fk_idReservasAtividadeGrupo", booking != null && now >= start - seed.getInt("inicioReserva") * hour ? booking.id() : 0)
                .put("inicioPreReserva", "" + seed.getInt("inicioPreReserva")).put("inicioReserva", "" + seed.getInt("inicioReserva"))
                .put("fimPreReserva", "" + seed.getInt("fimPreReserva"))
                .put("canPreReservateGroupClassNow", canBook).put("canPreReservateGroupClassNowMessage", why)
                .put("showWaitingListButton", booking == null && capacity > 0 && full && now < closes)
                .put("idPreReservasListaEspera", waiting.getOrDefault(key, Map.of()).getOrDefault(m, 0))
                .put("dataBloqueioPreReservasMobile", blockedDays > 0 ? day(blockedDays) : "null")
                .put("data_atividade", date).put("id_funcionariosAtividadesGrupo", c.getString("id"))
                .put("id_AtividadesGrupo", c.getInt("atividade")).put("newOrder", booking == null ? 1 : -1)
                .put("showAutoReserveButton", perfil.equals("0") ? 0 : subscriptions.getOrDefault(m, Set.of()).contains(perfil) ? 2 : 1)
                .put("autoReserveButtonInLabel", "Inscrever-me nesta turma").put("autoReserveButtonOutLabel", "Sair desta turma")
                .put("fk_idPerfil", perfil).put("liveLinks", liveLinks).put("liveDescs", liveDescs);
    }
}
