/*
 * Stand-in for the club's backend (.../api/v1.1 and the image folders beside it), which can't be
 * had here: a small working HTTP server on this machine. It serves every route that RequestMaker
 * and Utils call, answers in the JSON shape and status codes that RequestMaker's parse methods
 * read, and keeps real state: users and their login tokens, seats and reservations per game, news
 * pages, high hands, progress and plaquettes, notification flags and push tokens. Its data comes
 * from a JSON file named when it starts (sample.json beside this folder); the images it serves lie
 * in images/ beside that file.
 *
 * Alone: java -cp <test classes>:<android-all jar> clubbackend.ClubBackend <data.json> <port>
 */
package clubbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ClubBackend {

    private static final String API = "/api/v1.1";
    private static final String[] GAME_KEYS = {"Texas", "Omaha", "TexasSecond"};
    private static final String[] TABLE_ID_KEYS = {"fake_texas_table_id", "fake_omaha_table_id", "fake_texas_table_second_id"};
    private static final int SEATS = 9;

    public static class User {
        public final String email;
        final String password;
        final String firstName, lastName, profileImage;
        public int plaquettes, progress;
        public boolean notifications, logout;
        public String pushToken;

        User(JSONObject data) throws JSONException {
            email = data.getString("email");
            password = data.getString("password");
            firstName = data.getString("first_name");
            lastName = data.getString("last_name");
            profileImage = data.getString("profile_image");
            plaquettes = data.getInt("plaquettes");
            progress = data.getInt("progress");
            notifications = data.getInt("notifications") == 1;
            logout = data.optInt("logout") == 1;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("first_name", firstName).put("last_name", lastName)
                    .put("profile_image", profileImage).put("plaquettes", plaquettes)
                    .put("progress", progress).put("notifications", notifications ? 1 : 0);
        }
    }

    /** One game's table: seat holders by seat id (1 to 9); a seat the data gives as taken has the holder "". */
    public static class Game {
        final String name, gameName, message;
        final int tableId;
        public final int state;
        public final String[] holders = new String[SEATS + 1];

        Game(JSONObject data) throws JSONException {
            name = data.getString("name");
            gameName = data.getString("game_name");
            message = data.getString("message");
            tableId = data.getInt("table_id");
            state = data.getInt("state");
            JSONArray taken = data.getJSONArray("taken");
            for (int i = 0; i < taken.length(); i++) {
                holders[taken.getInt(i)] = "";
            }
        }

        int seatOf(User user) {
            for (int seat = 1; seat <= SEATS; seat++) {
                if (user.email.equals(holders[seat])) return seat;
            }
            return -1;
        }
    }

    private final HttpServer mServer;
    private final File mImageDir;
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Set<String> mCashOutTokens = new HashSet<>();
    private final Game[] mGames = new Game[GAME_KEYS.length];
    private final JSONObject mReserve, mHighHands, mAlert;
    private final JSONArray mNews, mGallery;
    private final int mNewsPageSize;
    private final long mHighHandsAt;

    public ClubBackend(JSONObject data, File imageDir, int port) throws IOException, JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            User user = new User(users.getJSONObject(i));
            mUsers.put(user.email, user);
        }
        JSONArray cashOutTokens = data.getJSONArray("cashOutTokens");
        for (int i = 0; i < cashOutTokens.length(); i++) {
            mCashOutTokens.add(cashOutTokens.getString(i));
        }
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            mGames[gameIndex(games.getJSONObject(i).getString("key"))] = new Game(games.getJSONObject(i));
        }
        mReserve = data.getJSONObject("reserve");
        mNews = data.getJSONArray("news");
        mNewsPageSize = data.getInt("newsPageSize");
        mHighHands = data.getJSONObject("highHands");
        mHighHandsAt = System.currentTimeMillis() + mHighHands.getLong("timeLeft");
        mGallery = data.getJSONArray("gallery");
        mAlert = data.getJSONObject("alert");
        mImageDir = imageDir;

        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts on the data file named, with the images in images/ beside it. */
    public static ClubBackend start(File dataFile, int port) throws IOException, JSONException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        return new ClubBackend(new JSONObject(json), new File(dataFile.getAbsoluteFile().getParentFile(), "images"), port);
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized User user(String email) {
        return mUsers.get(email);
    }

    public synchronized Game game(String key) {
        return mGames[gameIndex(key)];
    }

    private static int gameIndex(String key) {
        for (int i = 0; i < GAME_KEYS.length; i++) {
            if (GAME_KEYS[i].equals(key)) return i;
        }
        throw new IllegalArgumentException("No game " + key);
    }

    /** Thrown by a route to refuse with a status and a message for the user. */
    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/assets/img/")) {
                serveImage(exchange, path.substring(path.lastIndexOf('/') + 1));
                return;
            }
            if (!path.startsWith(API)) throw new Refusal(404, "Unbekannte Adresse");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String route = path.substring(API.length());
            // The credentials come in the form body of the POST, everything else in the address.
            JSONObject answer = route.equals("/authenticate")
                    ? authenticate(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    : route(route, query, userFor(query), exchange);
            send(exchange, 200, answer.put("message", "").put("error", "").put("token", answer.optString("token")));
        } catch (Refusal refusal) {
            try {
                send(exchange, refusal.status, new JSONObject().put("message", refusal.getMessage()).put("error", refusal.getMessage()).put("token", ""));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private JSONObject route(String route, Map<String, String> query, User user, HttpExchange exchange) throws JSONException, Refusal {
        switch (route) {
            case "/getLoadData":
                return new JSONObject().put("user", user.toJson()).put("showAlert", mAlert.getInt("show"))
                        .put("alertMessageTitle", mAlert.getString("title")).put("alertMessageText", mAlert.getString("text"))
                        .put("logout", user.logout ? 1 : 0);
            case "/home":
                return home(user);
            case "/tables":
                return tables(user);
            case "/reserveTexas":
            case "/reserveOmaha":
            case "/reserveTexasSecond":
                return reserve(user, gameIndex(route.substring("/reserve".length())), query);
            case "/cancelTexasReservation":
                return cancel(user, 0);
            case "/cancelOmahaReservation":
                return cancel(user, 1);
            case "/cancelTexasReservationSecond":
                return cancel(user, 2);
            case "/news":
                return news(query, "http://" + exchange.getRequestHeaders().getFirst("Host") + API + "/news");
            case "/userData":
                return new JSONObject().put("user", user.toJson());
            case "/levelUp":
                if (user.progress < 100) throw new Refusal(400, "Dein Chip ist noch nicht voll.");
                user.progress = 0;
                user.plaquettes++;
                return new JSONObject().put("user", user.toJson());
            case "/doCashOut":
                return cashOut(user, query);
            case "/updateNotifications":
                user.notifications = "1".equals(query.get("enabled"));
                return new JSONObject().put("user", user.toJson());
            case "/updateFirebaseToken":
                user.pushToken = require(query, "firebase_token");
                return new JSONObject();
            case "/carouselImages":
                JSONObject images = new JSONObject();
                for (int i = 0; i < mGallery.length(); i++) {
                    images.put(Integer.toString(i + 1), mGallery.getString(i));
                }
                return new JSONObject().put("images", images);
            default:
                throw new Refusal(404, "Unbekannte Adresse");
        }
    }

    private JSONObject authenticate(Map<String, String> query) throws JSONException, Refusal {
        User user = mUsers.get(require(query, "email"));
        if (user == null || !user.password.equals(require(query, "password"))) {
            throw new Refusal(401, "E-Mail oder Passwort ist falsch.");
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, user);
        return new JSONObject().put("user", user.toJson()).put("token", token);
    }

    private User userFor(Map<String, String> query) throws Refusal {
        User user = mTokens.get(query.get("token"));
        if (user == null) throw new Refusal(401, "Deine Anmeldung ist abgelaufen. Bitte melde Dich neu an.");
        return user;
    }

    private JSONObject home(User user) throws JSONException {
        long timeLeft = Math.max(0, mHighHandsAt - System.currentTimeMillis());
        boolean show = mHighHands.getInt("show") == 1 || timeLeft == 0;
        return new JSONObject().put("user", user.toJson()).put("highHands", mHighHands.getJSONArray("hands"))
                .put("highHandPercentage", mHighHands.getInt("percentage"))
                .put("showHighHand", show ? 1 : 0).put("timeLeft", show ? 0 : timeLeft);
    }

    private JSONObject tables(User user) throws JSONException {
        JSONObject answer = new JSONObject().put("my_seat", -1).put("my_game", -1);
        for (int g = 0; g < mGames.length; g++) {
            Game game = mGames[g];
            if (game.seatOf(user) != -1) {
                answer.put("my_seat", game.seatOf(user)).put("my_game", g + 1);
            }
            JSONArray seats = new JSONArray();
            for (int seat = 1; seat <= SEATS; seat++) {
                seats.put(new JSONObject().put(TABLE_ID_KEYS[g], game.tableId).put("seat_id", seat)
                        .put("pivot", new JSONObject().put("available", game.holders[seat] == null ? 1 : 0)));
            }
            answer.put("day" + GAME_KEYS[g], new JSONObject().put("name", game.name).put("game_name", game.gameName))
                    .put("seats" + GAME_KEYS[g], seats).put("state" + GAME_KEYS[g], game.state)
                    .put("message" + GAME_KEYS[g], game.message);
        }
        for (String key : new String[]{"show", "messageToShow", "linkToShow", "linkText", "messageForTable"}) {
            answer.put(key, mReserve.get(key));
        }
        return answer;
    }

    private JSONObject reserve(User user, int g, Map<String, String> query) throws Refusal {
        Game game = mGames[g];
        if (game.state != 1) throw new Refusal(400, "Für dieses Spiel kann nicht reserviert werden.");
        for (Game other : mGames) {
            if (other.seatOf(user) != -1) throw new Refusal(400, "Du hast schon einen Platz reserviert.");
        }
        int seat = number(query, "seat_id");
        if (number(query, "table_id") != game.tableId || seat < 1 || seat > SEATS) throw new Refusal(400, "Diesen Platz gibt es nicht.");
        if (game.holders[seat] != null) throw new Refusal(400, "Dieser Platz ist schon besetzt.");
        game.holders[seat] = user.email;
        return new JSONObject();
    }

    private JSONObject cancel(User user, int g) throws Refusal {
        Game game = mGames[g];
        int seat = game.seatOf(user);
        if (seat == -1) throw new Refusal(400, "Du hast für dieses Spiel keinen Platz reserviert.");
        game.holders[seat] = null;
        return new JSONObject();
    }

    private JSONObject news(Map<String, String> query, String url) throws JSONException, Refusal {
        int page = query.containsKey("page") ? number(query, "page") : 1;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * mNewsPageSize; i >= 0 && i < Math.min(page * mNewsPageSize, mNews.length()); i++) {
            data.put(mNews.getJSONObject(i));
        }
        Object next = page * mNewsPageSize < mNews.length() ? url + "?page=" + (page + 1) : JSONObject.NULL;
        return new JSONObject().put("news", new JSONObject().put("data", data).put("next_page_url", next));
    }

    private JSONObject cashOut(User user, Map<String, String> query) throws JSONException, Refusal {
        if (!mCashOutTokens.contains(require(query, "remember_token"))) throw new Refusal(400, "Dieser Code ist ungültig.");
        int plaquettes = number(query, "plaquettes");
        if (plaquettes < 1 || plaquettes > user.plaquettes) throw new Refusal(400, "So viele Plaketten hast Du nicht.");
        user.plaquettes -= plaquettes;
        return new JSONObject().put("user", user.toJson());
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException, Refusal {
        File image = new File(mImageDir, name);
        if (name.isEmpty() || !image.isFile()) throw new Refusal(404, "Kein Bild " + name);
        byte[] bytes = Files.readAllBytes(image.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }

    private static String require(Map<String, String> query, String key) throws Refusal {
        String value = query.get(key);
        if (value == null) throw new Refusal(400, "Es fehlt " + key + ".");
        return value;
    }

    private static int number(Map<String, String> query, String key) throws Refusal {
        try {
            return Integer.parseInt(require(query, key));
        } catch (NumberFormatException e) {
            throw new Refusal(400, key + " ist keine Zahl.");
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null) return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Club backend stand-in on http://127.0.0.1:" + args[1]);
    }
}
