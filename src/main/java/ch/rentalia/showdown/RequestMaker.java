/*
 * Wraps the backend's REST endpoints for an Android app. Most public methods check the network and
 * the login state, build an OkHttp GET that carries the stored auth token as a query parameter,
 * and enqueue it. OkHttp answers on a worker thread, where the body is turned into a JSONObject
 * and handed to a matching parse helper; results and errors are then posted through one Handler,
 * so listener callbacks run on the thread that called init. Each reply carries message, error and
 * token fields: status 200 yields a typed result, and a non-empty token is passed to AuthProvider
 * before the listener runs, while other statuses report the server's message or a generic text.
 * One shared instance is created by init, fetched with getInstance and released by finit, and
 * getInstance throws until init has run.
 */
package ch.rentalia.showdown;

import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ch.rentalia.showdown.MainActivityViewModels.ReseveViewModel;
import ch.rentalia.showdown.Providers.AuthProvider;
import ch.rentalia.showdown.Providers.LocalDataProvider;
import ch.rentalia.showdown.Providers.NewsProvider;
import ch.rentalia.showdown.Providers.UserProvider;
import ch.rentalia.showdown.Providers.UserProvider.User;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one OkHttpClient and one Handler for the whole life of the instance. Every request goes
 * through the same client, so OkHttp's connection pool and dispatcher are reused from call to call
 * instead of being rebuilt for each request.
 */
public class RequestMaker {
    /**
     * The backend's address is a setting: the system property showdown.backend, else the club's
     * host. Runs and tests point it at the stand-in on this machine.
     */
    public static final String BACKEND_URL = System.getProperty("showdown.backend", "https://app-backend.example");
    /**
     * Every endpoint path in this class is appended to this prefix, so the versioned API segment
     * is fixed in one place and changing it moves every call at once. It is computed once when the
     * class loads, so setting the showdown.backend property after that has no effect on it.
     */
    public static final String BASE_URL = BACKEND_URL + "/api/v1.1";
    /**
     * Same backend root as BASE_URL, but without the version segment.
     */
    public static final String BASE_URL_NO_VERSION = BACKEND_URL + "/api";
    private static final String LOG_TAG = "request_maker";
    /**
     * The server returns bare file names, and the parsers join them to these prefixes by plain
     * string concatenation, with no slash added and no encoding. A news image named n1.jpg
     * therefore becomes this prefix directly followed by n1.jpg.
     */
    private static final String NEWS_IMG_BASE_URL = BACKEND_URL + "/assets/img/news/";
    private static final String PROFILE_IMG_BASE_URL = BACKEND_URL + "/assets/img/profile/";
    private static final String CAROUSEL_IMG_BASE_URL = BACKEND_URL + "/assets/img/carousel/";
    /**
     * Fixed addresses for the promo video and its thumbnail, built from the same backend root as
     * the API prefixes.
     */
    public static final String VIDEO_URL = BACKEND_URL + "/assets/video/video_promo.mp4";
    public static final String VIDEO_THUMBNAIL_URL = BACKEND_URL + "/assets/img/thumbnail/promo_video.jpg";
    /**
     * Game type constants used as ReseveViewModel lookup keys and by the table parser.
     * GAME_NO_GAME, which is -1, also serves as the no-seat marker: the table parser compares
     * my_seat against it, and it is passed as the seat for every game the user does not sit in.
     */
    public static final int GAME_NO_GAME = -1;
    public static final int GAME_TEXAS = 1;
    public static final int GAME_OMAHA = 2;
    public static final int GAME_TEXAS_SECOND = 3;

    /**
     * The shared instance. init replaces it, finit clears it, and getInstance throws while it is
     * null.
     */
    private static RequestMaker instance;
    /**
     * Results from OkHttp callbacks are posted through this handler, so listeners run on its
     * looper's thread rather than on an OkHttp worker thread.
     */
    private Handler mHandler;
    private OkHttpClient mClient;
    /**
     * The activity passed to init. It is used for the network checks, handed back in every onError
     * call, used by getInstance to show a dialog, and compared by identity in finit.
     */
    private AppCompatActivity mContext;

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    //region Error Data
    private final static String INTERNAL_MESSAGE = "Überprüfe Deine Internetverbindung";
    //endregion
    private RequestMaker(AppCompatActivity context){
        // Only init calls this constructor. The no-argument Handler binds to the looper of the
        // calling thread and throws when that thread has none, so init must run on a looper
        // thread, and that thread is where results are delivered.
        mHandler = new Handler();
        mClient = new OkHttpClient();
        mContext = context;
    }

    /**
     * Fetches the first news page. When the device is offline or no user is logged in, it calls
     * onError at once on the caller's thread with a null Error and sends nothing, so OnNewsRecived
     * implementations must accept a null error. Otherwise it adds the current token, enqueues the
     * GET and passes the parsed body, together with newsCrator, to getNewsParseResponse, which
     * uses newsCrator to build every item.
     */
    public void getNews(OnNewsRecived onNewsRecived, NewsProvider.NewsCrator newsCrator){
        if(!Utils.isNetworkAvailable(mContext) || !AuthProvider.getInstance().isUserLogedIn().getValue()) {
            onNewsRecived.onError(null, mContext);
            return;
        }
        HttpUrl url = HttpUrl.parse(BASE_URL + "/news")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue returns at once and runs the call on OkHttp's dispatcher. Both callbacks below
        // therefore run off the caller's thread, which is why each outcome is posted through
        // mHandler instead of calling the listener directly.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onNewsRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
               try{
                   // The body is read in full, whatever the status code. A response body can be
                   // consumed only once, so the parsed object and the response are passed on
                   // together. A body that is not a JSON object, such as an HTML error page,
                   // throws JSONException and ends in the catch below.
                   JSONObject object = new JSONObject(response.body().string());
                   getNewsParseResponse(response,object,onNewsRecived,newsCrator);
               } catch (JSONException e){
                   Log.e(LOG_TAG,"Could not convert news response to json object");
                   Log.e(LOG_TAG,e.getMessage());
                   mHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           onNewsRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                       }
                   });
               }
            }
        });

    }
    /**
     * Loads a later news page from a full URL, normally the next_page_url that an earlier parse
     * passed to the listener. The URL is used as given, with the token appended as one more query
     * parameter. HttpUrl.parse returns null for anything that is not an absolute http or https
     * URL, so the argument must be one. The gate, the callbacks and the parsing are the same as in
     * getNews.
     */
    public void getNewsThisPage(OnNewsRecived onNewsRecived, String url, NewsProvider.NewsCrator newsCrator){

        if(!Utils.isNetworkAvailable(mContext) || !AuthProvider.getInstance().isUserLogedIn().getValue()) {
            onNewsRecived.onError(null, mContext);
            return;
        }
        final HttpUrl parsedURL = HttpUrl.parse(url)
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(parsedURL)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onNewsRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try{
                    JSONObject object = new JSONObject(response.body().string());
                    getNewsParseResponse(response,object,onNewsRecived,newsCrator);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert news page response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onNewsRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * Used by both news loaders. It reads message, error and token before it looks at the status,
     * so a body that lacks any of the three goes to the catch and reports the generic text even
     * when the status is 200. Only status 200 counts as success: a 201 and a 404 both take the
     * error branch.
     */
    private void getNewsParseResponse(Response response, JSONObject object, OnNewsRecived onNewsRecived, NewsProvider.NewsCrator newsCrator){
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = object.getString("message");
            error = object.getString("error");
            token = object.getString("token");
            if(statusCode == 200){
                JSONObject newsRaw = object.getJSONObject("news");
                // isNull is checked first, so a JSON null or a missing key becomes a Java null
                // instead of going through getString. The listener receives that null as the sign
                // that no further page exists.
                final String nextPageUrl = newsRaw.isNull("next_page_url") ? null : newsRaw.getString("next_page_url");
                JSONArray newsArray = newsRaw.getJSONArray("data");
                // The array is sized from the reply, so an empty data list yields a zero-length
                // array and the listener is still called with it.
                final NewsProvider.News[] news = new NewsProvider.News[newsArray.length()];
                for (int i = 0; i < newsArray.length(); i++) {
                    JSONObject newsPiece = newsArray.getJSONObject(i);
                    int id = newsPiece.getInt("id");
                    String title = newsPiece.getString("title");
                    String text = newsPiece.getString("text");
                    String date = newsPiece.getString("date");
                    String image = newsPiece.getString("image");
                    // Each item gets an empty tag array and an image URL made of NEWS_IMG_BASE_URL
                    // and the file name. A missing or mistyped field in any single item throws and
                    // drops the whole page, not just that item.
                    news[i] = newsCrator.createNews(id,date,title,text,new String[0],NEWS_IMG_BASE_URL+image);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty token means the server issued no new one, so the stored token
                        // is kept. The refresh runs before the listener, so any request the
                        // listener starts from its callback builds its URL after the refresh.
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onNewsRecived.onNewsRecived(news,nextPageUrl);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server's message is shown when it is non-empty. For example, a 403
                        // with message "" shows INTERNAL_MESSAGE instead. The error field goes
                        // only to the log.
                        onNewsRecived.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            // Reached when a required key is missing or has the wrong type. Unlike the other parse
            // helpers, this catch writes nothing to the log before it reports the generic text.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onNewsRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }

    /**
     * Logs in with an e-mail address and password. Unlike the other calls it needs no login, and
     * when the device is offline it returns without calling the listener at all. The reply goes to
     * authenticateParseResult. The token is not stored by this class; the listener receives it
     * inside AuthResponseData.
     */
    public void authenticate(String username, String password, OnAuthenticateResult onAuth){
        if(!Utils.isNetworkAvailable(mContext)) return;

        HttpUrl url = null;
        RequestBody body = null;
        try{
            // URLEncoder applies form encoding, so a space becomes + and @ becomes %40. addEncoded
            // then places these strings in the body without encoding them again; passing the same
            // strings to the plain add would encode the percent signs a second time, and %40 would
            // arrive as %2540.
            String encodedUsername = URLEncoder.encode(username, "UTF-8");
            String encodedPassword = URLEncoder.encode(password, "UTF-8");
            url = HttpUrl.parse(BASE_URL + "/authenticate");
            // The credentials go in the form body of the POST, so no address log holds them.
            body = new FormEncodingBuilder()
            .addEncoded("email", encodedUsername)
            .addEncoded("password", encodedPassword)
            .build();
        } catch (UnsupportedEncodingException e){
            // Every Java platform must support UTF-8, so this branch is not expected to run. When
            // it does, the listener receives the generic error on the handler thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAuth.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
            Log.e(LOG_TAG,e.getMessage());
        }

        // The method is set to POST explicitly with the form body. OkHttp gives a form body the
        // content type application/x-www-form-urlencoded.
        final Request request = new Request.Builder()
                .url(url)
                .method("POST",body)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuth.onError(new Error(INTERNAL_MESSAGE),mContext);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try{
                    String rawResult = response.body().string();
                    JSONObject object = new JSONObject(rawResult);
                    // The raw body is kept in a local only long enough to parse it. Both a
                    // non-JSON body and a parse failure inside the helper end in the generic
                    // error.
                    authenticateParseResult(response,object,onAuth);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert auth response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onAuth.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * On status 200 it parses the user with parseUserObject and wraps it, together with the
     * returned token, in AuthResponseData. Unlike the other parse helpers, it never calls
     * refreshAuthToken; the token reaches the app only through the listener.
     */
    private void authenticateParseResult(Response response, JSONObject result, OnAuthenticateResult onAuthenticateResult){
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                final User userObject = parseUserObject(user);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAuthenticateResult.onAuthenticateResult(new AuthResponseData(token,userObject));
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed login shows the server's message when it has one, for instance
                        // for wrong credentials. Otherwise it shows the generic text.
                        onAuthenticateResult.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for auth " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onAuthenticateResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }
    /**
     * Fetches seat data for all three games in one request. The listener array is indexed by
     * ReseveViewModel.idForGameName for each game constant, so it needs an entry at each of those
     * indices. Errors that concern the whole request go only to the listener at index 0. When
     * offline or logged out, it returns without notifying any listener.
     */
    public void getTableData(OnTableDataRecived[] onTableDataRecived){

        if(!Utils.isNetworkAvailable(mContext)) return;

        if(!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/tables")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        // A transport failure is reported once, to the listener at index 0, and
                        // not to each game's listener.
                        onTableDataRecived[0].onError(new Error(INTERNAL_MESSAGE),mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String rawBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(rawBody);
                    getTableDataParseResult(response, jsonObject, onTableDataRecived);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert table response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTableDataRecived[0].onError(new Error(INTERNAL_MESSAGE),mContext);
                        }
                    });
                }
            }
        });



    }
    /**
     * Reads the user's seat and game once, then fans the same result object out to three per-game
     * parses, one for each listener. Each game receives the user's seat only if the user sits in
     * that game, and GAME_NO_GAME otherwise.
     */
    private void getTableDataParseResult(Response response, JSONObject result, OnTableDataRecived[] onTableDataReveived){
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                final int mySeat = result.getInt("my_seat");
                final int myGame = result.getInt("my_game");
                final int stateTexas = result.getInt("stateTexas");
                final int stateOmaha = result.getInt("stateOmaha");
                final int stateTexasSecond = result.getInt("stateTexasSecond");

                // Worked example: my_seat 4 and my_game 2 (Omaha). Texas gets seat -1 and
                // canReserve false, because 4 is not -1 and 2 is not 1. Omaha gets seat 4 and
                // canReserve true. Texas Second gets -1 and false. With my_seat -1, every game
                // gets seat -1 and canReserve true, whatever my_game holds.
                getTableDataParseResultForGame(result,onTableDataReveived[ReseveViewModel.idForGameName(GAME_TEXAS)],"dayTexas","seatsTexas",myGame==GAME_TEXAS?mySeat:GAME_NO_GAME,mySeat==GAME_NO_GAME||myGame==GAME_TEXAS,"fake_texas_table_id",token,stateTexas,GAME_TEXAS);
                getTableDataParseResultForGame(result,onTableDataReveived[ReseveViewModel.idForGameName(GAME_OMAHA)],"dayOmaha","seatsOmaha",myGame==GAME_OMAHA?mySeat:GAME_NO_GAME,mySeat==GAME_NO_GAME||myGame==GAME_OMAHA,"fake_omaha_table_id",token,stateOmaha,GAME_OMAHA);
                getTableDataParseResultForGame(result,onTableDataReveived[ReseveViewModel.idForGameName(GAME_TEXAS_SECOND)],"dayTexasSecond","seatsTexasSecond",myGame==GAME_TEXAS_SECOND?mySeat:GAME_NO_GAME,mySeat==GAME_NO_GAME||myGame==GAME_TEXAS_SECOND,"fake_texas_table_second_id",token,stateTexasSecond,GAME_TEXAS_SECOND);
            }
            else {
                // A non-200 reply is reported once, to the listener at index 0. The other game
                // listeners get no call.
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTableDataReveived[0].onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for tables" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTableDataReveived[0].onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }
    /**
     * Parses one game's section and posts one result to that game's listener. The keys differ per
     * game only for the day object, the seats array and the table id field inside each seat. show,
     * messageToShow, the link fields and all three per-game messages come from the top level, so
     * every game receives the same values. A missing key fails only this game: its listener gets
     * onError, while the games parsed in the other calls can still succeed.
     */
    private void getTableDataParseResultForGame(JSONObject result, OnTableDataRecived onTableDataRecived, String dayKey, String seatsKey, int mySeat, boolean canReserve, String fakeTableIdKey, String token, int status, int type_id){
        try{
            String day_name = result.getJSONObject(dayKey).getString("name");
            String game_name = result.getJSONObject(dayKey).getString("game_name");

            JSONArray seatsRaw = result.getJSONArray(seatsKey);
            final SeatData[] seats = new SeatData[seatsRaw.length()];
            // tableId stays -1 when the seats array is empty. Otherwise each seat overwrites it,
            // so the value passed on is the one from the last seat in the array.
            int tableId = -1;
            for (int i = 0; i < seatsRaw.length(); i++) {
                JSONObject seat = seatsRaw.getJSONObject(i);
                tableId = seat.getInt(fakeTableIdKey);
                int seatId = seat.getInt("seat_id");
                // A seat counts as taken only when pivot.available is exactly 0. A value of 1, or
                // any other number, leaves it free.
                boolean taken = seat.getJSONObject("pivot").getInt("available") == 0;
                seats[i] = new SeatData(seatId,taken);
            }
            // show is true only for the value 1. A value of 0, 2 or any other number gives false.
            int showInt = result.getInt("show");
            final boolean show = showInt==1;

            final String msgToShow = result.getString("messageToShow");

            final String linkToShow = result.getString("linkToShow");
            final String linkText = result.getString("linkText");
            final String messageForTable = result.getString("messageForTable");
            final String messageTexas = result.getString("messageTexas");
            final String messageOmaha = result.getString("messageOmaha");
            final String messageTexasSecond = result.getString("messageTexasSecond");


            // Copies tableId into a final local because the anonymous Runnable can capture only
            // final or effectively final variables, and tableId is reassigned in the loop.
            final int tableF = tableId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs once for each game that parses without error, so one successful
                    // reply can pass the same token to refreshAuthToken up to three times.
                    if(!token.equals("")){
                        //We need to refresh our auth token
                        AuthProvider.getInstance().refreshAuthToken(token);
                    }
                    // The day object's game_name goes into the parameter that the interface calls
                    // opening_time, and its name goes into the one called name. Most arguments
                    // here are positional Strings and ints, so swapping two of them still
                    // compiles.
                    onTableDataRecived.onTableDataRecived(tableF,seats,day_name,mySeat,show,msgToShow,game_name,canReserve,status,linkToShow,linkText,messageForTable,messageTexas,messageOmaha,messageTexasSecond,type_id);
                }
            });
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for tables" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTableDataRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }
    /**
     * Writes a string to the debug log in pieces of at most 4000 characters, recursing on the
     * remainder. A 9000-character body is logged as 4000, 4000 and 1000 characters, and the number
     * of recursive calls grows with the length divided by 4000.
     */
    private static void longLog(String s) {
        if (s.length() > 4000) {
            Log.d(LOG_TAG, s.substring(0, 4000));
            longLog(s.substring(4000));
        } else {
            Log.d(LOG_TAG, s);
        }
    }
    /**
     * Loads the home screen data: the current user, the high-hand list with its cards, the
     * percentage to show and a timeLeft value. It uses the same gate as the other token calls, so
     * when offline or logged out it returns with no callback.
     */
    public void getHomeData(OnHomeDataRecived onHomeDataRecived){

        if(!Utils.isNetworkAvailable(mContext)) return;
        if(!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/home")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();


        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onHomeDataRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String rawBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(rawBody);
                    // The home reply passes through the same read-then-parse steps. Any
                    // JSONException from the body or the helper ends in the generic error.
                    getHomeDataParseResult(response, jsonObject, onHomeDataRecived);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert home response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onHomeDataRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    private void getHomeDataParseResult(Response response, JSONObject result, OnHomeDataRecived onHomeDataReveived) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");

            if(statusCode == 200){
                // Every field is read before any is used, so a single missing key sends the whole
                // home result to the catch.
                JSONArray handsArray = result.getJSONArray("highHands");
                final int percentage = result.getInt("highHandPercentage");
                JSONObject user = result.getJSONObject("user");
                final User userFinal = parseUserObject(user);

                final boolean toShow;
                if(result.getInt("showHighHand") == 1) toShow = true;
                else toShow = false;

                final int timeLeft;
                timeLeft = result.getInt("timeLeft");
                Log.d("TIME_LEFT", timeLeft+"");

                final HomeData[] dataArray = new HomeData[handsArray.length()];
                for (int i = 0; i < handsArray.length(); i++) {
                    String title = handsArray.getJSONObject(i).getString("title");
                    String game = handsArray.getJSONObject(i).getString("game");
                    JSONArray cardsArray = handsArray.getJSONObject(i).getJSONArray("cards");
                    PlayingCard[] cards = new PlayingCard[cardsArray.length()];
                    for (int j = 0; j < cardsArray.length(); j++) {
                        JSONObject card = cardsArray.getJSONObject(j);
                        // number arrives as a JSON string and is converted with Integer.parseInt.
                        // For non-numeric text such as "K", that throws NumberFormatException,
                        // which is not a JSONException and so is not caught by this method. suit
                        // keeps only the first character of its string.
                        int number = Integer.parseInt(card.getString("number"));
                        char suit = card.getString("suit").charAt(0);
                        cards[j] = PlayingCard.fromRaw(suit,number);
                    }
                    dataArray[i] = new HomeData(title,cards,game);
                }
                // When the high hand is hidden, the percentage sent is always 100. With
                // showHighHand 0 and highHandPercentage 40 the listener gets 100; with
                // showHighHand 1 it gets 40.
                int finalPercentage = toShow ? percentage : 100;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        // The listener receives the user, the adjusted percentage, the hands in
                        // server order, the show flag and timeLeft, after the token refresh has
                        // run.
                        onHomeDataReveived.onHomeDataRecived(userFinal, finalPercentage,dataArray,toShow,timeLeft);
                    }
                });
            }
            else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHomeDataReveived.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for home " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onHomeDataReveived.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }
    /**
     * Reloads only the current user. It uses the same gate, token parameter and callback path as
     * the other token calls.
     */
    public void getUserData(OnUserDataRecived onUserDataRecived) {

        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/userData")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onUserDataRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    getUserDataParseResult(response, jsonObject, onUserDataRecived);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert user response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUserDataRecived.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    private void getUserDataParseResult(Response response, JSONObject result, OnUserDataRecived onUserDataReveived) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                // The user parse runs on the OkHttp thread, and only the finished User object is
                // handed to the handler.
                final User userFinal = parseUserObject(user);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onUserDataReveived.onUserDataRecived(userFinal);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUserDataReveived.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for user " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUserDataReveived.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }
    /**
     * Builds a User from the fields shared by several replies. It is static and lets JSONException
     * propagate, so a missing field ends in the catch of the calling parse helper, which reports
     * the generic error. profile_image is joined to the profile prefix, and notifications is true
     * only for the value 1.
     */
    private static User parseUserObject(JSONObject user) throws JSONException{
        String firstName = user.getString("first_name");
        String lastName = user.getString("last_name");
        String imageUrl =  user.getString("profile_image");
        int plaquettes = user.getInt("plaquettes");
        int progress = user.getInt("progress");
        int notificationsRaw = user.getInt("notifications");
        boolean notifications = (notificationsRaw == 1);
        return new User(firstName,lastName,getProfileImgBaseUrl(imageUrl),plaquettes,progress,notifications);
    }

    /**
     * Books a seat. The route comes from ReseveViewModel.reserveRouteForGameName(type) appended to
     * BASE_URL, and the table and seat travel as the table_id and seat_id query parameters next to
     * the token. No method is set on the builder, so the request is a GET.
     */
    public void reserveSeat(final int table,final int seat, final int type, OnSeatReserved onSeatReserved){
        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;


        HttpUrl url = HttpUrl.parse(BASE_URL + ReseveViewModel.reserveRouteForGameName(type))
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .addQueryParameter("table_id", Integer.toString(table))
                .addQueryParameter("seat_id", Integer.toString(seat))
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onSeatReserved.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String rawBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(rawBody);
                    reserveParseResult(response, jsonObject, onSeatReserved);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert reserve seat response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSeatReserved.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * Success carries no data: only the token refresh and onSeatReserved happen. message, error
     * and token must still all be present, even on success, or the listener gets the generic error
     * instead.
     */
    private void reserveParseResult(Response response, JSONObject result, OnSeatReserved onSeatReserved) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onSeatReserved.onSeatReserved();
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Seat conflicts and other refusals reach the user as the server's message
                        // text when it is non-empty.
                        onSeatReserved.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for reserve " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSeatReserved.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Cancels the user's booking for one game type. The route comes from
     * ReseveViewModel.cancelReserveRouteForGameName(type), and only the token is sent, so no table
     * or seat is named in the request.
     */
    public void cancelReservation(final int type, OnCancleReservation onCancleReservation){
        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + ReseveViewModel.cancelReserveRouteForGameName(type))
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onCancleReservation.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the try, so it is still in scope in the catch. There an
                // unparseable body is written to the debug log in full through longLog.
                String rawBody = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(rawBody);
                    cancelReservationParseResult(response, jsonObject, onCancleReservation);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert cancle response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    longLog(rawBody);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCancleReservation.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * Like reserveParseResult, success carries no data. The listener is told only that the
     * cancellation went through, after the token refresh.
     */
    private void cancelReservationParseResult(Response response, JSONObject result, OnCancleReservation onCancleReservation) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onCancleReservation.onCancleReservation();
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCancleReservation.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for cancle " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCancleReservation.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Calls the levelUp endpoint with only the token. On status 200 the listener receives the user
     * parsed from the reply's user object.
     */
    public void levelUp(OnLevelUp onLevelUp){
        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/levelUp")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onLevelUp.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    levelUpParseResult(response, jsonObject, onLevelUp);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert levelup response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLevelUp.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    private void levelUpParseResult(Response response, JSONObject result, OnLevelUp onLevelUp) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                // The returned user replaces nothing in this class. Only the listener gets the
                // updated values.
                final User userFinal = parseUserObject(user);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onLevelUp.onLevelUp(userFinal);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLevelUp.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for levelup " + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onLevelUp.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Sends remember_token and plaquettes, both as strings, to doCashOut. Each is form-encoded
     * with URLEncoder and added with addEncodedQueryParameter, so OkHttp does not encode it again;
     * a value "a b" travels as a+b. On status 200 the listener receives the user parsed from the
     * reply.
     */
    public void cashOut(String rememberToken, String plaquettes, OnCashOutComplie onCashOutComplie){
        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = null;
        try{
            url = HttpUrl.parse(BASE_URL + "/doCashOut")
                    .newBuilder()
                    .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                    .addEncodedQueryParameter("remember_token", URLEncoder.encode(rememberToken,"UTF-8"))
                    .addEncodedQueryParameter("plaquettes", URLEncoder.encode(plaquettes,"UTF-8"))
                    .build();
        } catch (UnsupportedEncodingException e){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCashOutComplie.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
            Log.e(LOG_TAG,e.getMessage());
        }


        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onCashOutComplie.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    cashOutParseResult(response, jsonObject, onCashOutComplie);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert levelup response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onCashOutComplie.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * Same shape as levelUpParseResult: it needs the user object on success and falls back to the
     * generic text when the message is empty.
     */
    private void cashOutParseResult(Response response, JSONObject result, OnCashOutComplie onCashOutComplie) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                final User userFinal = parseUserObject(user);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onCashOutComplie.onCashOutComplite(userFinal);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCashOutComplie.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for cashout" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCashOutComplie.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Registers a push token with the server, using the request that Utils.getRequstForUpdateOfKey
     * builds. No listener is involved, so every failure is only logged. On status 200 the token is
     * saved through LocalDataProvider, and this happens directly on the OkHttp callback thread
     * rather than through mHandler.
     */
    public void updateFirebaseToken(final String token){
        if (!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        Request request = Utils.getRequstForUpdateOfKey(token);

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG,"Failed to update firebase token: "+e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.d(LOG_TAG, jsonObject.toString());
                    final int statusCode;
                    final String error;
                    statusCode = response.code();
                    // Only error is required here. message and token are not read, and the auth
                    // token is not refreshed from this reply.
                    error = jsonObject.getString("error");
                    if(statusCode == 200){
                        //Update to new firebase token was successfull
                        LocalDataProvider.getInstance().setFirebaseToken(token);
                        Log.d(LOG_TAG,"Token registed on server: "+token);
                    } else {
                        Log.e(LOG_TAG, error);
                    }
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Failed to parse response "+e.getMessage());
                }
            }
        });

    }

    /**
     * Fetches the carousel image list. It uses the same gate and token parameter as the other data
     * calls and passes the reply to getGalleryParseResult.
     */
    public void getGallery(OnGalleryResult onGalleryResult){
        if(!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/carouselImages")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onGalleryResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    getGalleryParseResult(response, jsonObject, onGalleryResult);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert user response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onGalleryResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    public void getGalleryParseResult(Response response, JSONObject result, OnGalleryResult onGalleryResult){
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                // images is a JSON object whose keys are ignored. Each value is a file name joined
                // to CAROUSEL_IMG_BASE_URL, the list follows the order that keys() yields, and an
                // empty object gives an empty list.
                JSONObject images = result.getJSONObject("images");
                Iterator<String> keys = images.keys();
                final ArrayList<String> imageUrls= new ArrayList<>();
                while (keys.hasNext()) {
                    imageUrls.add(CAROUSEL_IMG_BASE_URL + images.getString(keys.next()));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!token.equals("")) {
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onGalleryResult.onGalleryRecived(imageUrls);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onGalleryResult.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for getGallery" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onGalleryResult.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Sends the notification setting as enabled=1 or enabled=0 next to the token. On status 200
     * the listener receives the user parsed from the reply, including its notifications flag.
     */
    public void updateNotifications(boolean notifications, OnUpdateNotificationResult onUpdateNotificationResult){
        if(!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;


        HttpUrl url = HttpUrl.parse(BASE_URL + "/updateNotifications")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .addQueryParameter("enabled",Integer.toString(notifications?1:0))
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onUpdateNotificationResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    updateNotificationsParseResult(response, jsonObject, onUpdateNotificationResult);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert user response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onUpdateNotificationResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    /**
     * Same status and token handling as the other user replies. A reply without a user object ends
     * in the generic error even when the server applied the change.
     */
    private void updateNotificationsParseResult(Response response, JSONObject result, OnUpdateNotificationResult onUpdateNotificationResult) {
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                final User userFinal = parseUserObject(user);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        onUpdateNotificationResult.onNotificationUpdateResult(userFinal);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateNotificationResult.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for getGallery" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUpdateNotificationResult.onError(new Error(INTERNAL_MESSAGE),mContext);
                }
            });
        }
    }

    /**
     * Loads start-up data: the user, an optional alert with a title and text, and a logout flag.
     * It uses the same gate and callback path as the other token calls.
     */
    public void getDataOnBoot(OnBootDataResult onBootDataResult){
        if(!Utils.isNetworkAvailable(mContext)) return;
        if (!AuthProvider.getInstance().isUserLogedIn().getValue()) return;

        HttpUrl url = HttpUrl.parse(BASE_URL + "/getLoadData")
                .newBuilder()
                .addQueryParameter("token", AuthProvider.getInstance().getAuthToken().getValue())
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                mHandler.post(new Runnable() {
                    public void run() {
                        onBootDataResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    getDataOnBootParseResult(response, jsonObject, onBootDataResult);
                } catch (JSONException e){
                    Log.e(LOG_TAG,"Could not convert user response to json object");
                    Log.e(LOG_TAG,e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBootDataResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                        }
                    });
                }
            }
        });
    }
    private void getDataOnBootParseResult(Response response, JSONObject result, OnBootDataResult onBootDataResult){
        try{

            final int statusCode;
            final String message;
            final String error;
            final String token;

            statusCode = response.code();
            message = result.getString("message");
            error = result.getString("error");
            token = result.getString("token");
            if(statusCode == 200){
                JSONObject user = result.getJSONObject("user");
                final User userObject = parseUserObject(user);
                // showAlert and logout are true only for the value 1. The alert title and text are
                // required even when no alert is shown, because getString throws on a missing key.
                final boolean show = result.getInt("showAlert") == 1;
                final String alertMessageTitle = result.getString("alertMessageTitle");
                final String alertMessageText = result.getString("alertMessageText");
                final boolean logout = result.getInt("logout") == 1;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!token.equals("")){
                            //We need to refresh our auth token
                            AuthProvider.getInstance().refreshAuthToken(token);
                        }
                        // The token refresh runs before the listener, so if the listener acts on
                        // the logout flag it does so after the refresh.
                        onBootDataResult.onBootDataResult(userObject,show,alertMessageTitle,alertMessageText,logout);
                    }
                });
            } else {
                Log.e(LOG_TAG, error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onBootDataResult.onError(new Error(message.equals("") ? INTERNAL_MESSAGE : message), mContext);
                    }
                });
            }
        } catch (JSONException e){
            Log.e(LOG_TAG,"Response for getBootData" + e.getMessage());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBootDataResult.onError(new Error(INTERNAL_MESSAGE), mContext);
                }
            });
        }
    }

    /**
     * Joins a bare news image name to the news prefix, the same join that getNewsParseResponse
     * applies to every item.
     */
    public static String getNewsImageUrl(String image){
        return NEWS_IMG_BASE_URL + image;
    }
    /**
     * Returns the profile prefix joined with the given image name, which is a full URL.
     * parseUserObject uses it for every user's picture.
     */
    public static String getProfileImgBaseUrl(String image){
        return PROFILE_IMG_BASE_URL + image;
    }
    /**
     * Creates a new instance for the given activity and replaces any earlier one. Its Handler is
     * made on the calling thread, so that thread receives the results of requests made through the
     * new instance.
     */
    public static void init(AppCompatActivity context){
        Log.d(LOG_TAG,"Hello i am init");
        instance = new RequestMaker(context);
    }
    public static void finit(AppCompatActivity context){
        // Only the activity that the instance holds releases it; a newer activity's stays.
        if(instance != null && instance.mContext == context){
            instance = null;
        }
    }
    /**
     * Throws an Error, not an exception, until init has run. When the device is offline it also
     * shows an ErrorDialog with the no-network string on the held activity, yet it still returns
     * the instance, whose request methods then apply their own offline checks.
     */
    public static RequestMaker getInstance(){
        if(instance == null) {
            throw new Error("Can not get instance when not initialized");
        }
        if(!Utils.isNetworkAvailable(instance.mContext)){
            ErrorDialog.newInstance(new Error(instance.mContext.getString(R.string.activity_main_no_network_error)))
                    .show(instance.mContext.getSupportFragmentManager(),null);
        }
        return instance;
    }

    /**
     * Listener for both news loaders. nextPageUrl is null on the last page. error is null when the
     * call was refused because the device was offline or no user was logged in.
     */
    public interface OnNewsRecived{
        void onNewsRecived(NewsProvider.News[] news, String nextPageUrl);
        void onError(Error error, AppCompatActivity context);
    }
    /**
     * Listener for authenticate. On success it receives the token and the user together, since
     * this class keeps neither.
     */
    public interface OnAuthenticateResult{
        void onAuthenticateResult(AuthResponseData data);
        void onError(Error error, AppCompatActivity context);
    }
    /**
     * Each game listener is called at most once per successful table reply. seatSelected is the
     * user's seat in this game or GAME_NO_GAME, tableNumber is -1 when the game has no seats, and
     * thisGame is the game constant.
     */
    public interface OnTableDataRecived{
        void onTableDataRecived(int tableNumber,SeatData[] data, String name, int seatSelected, boolean show, String message, String opening_time, boolean canReserve,int stateOfGame,String linkToShow, String linkText, String messageForTable, String messageTexas, String messageOmaha, String messageTexasSecond, int thisGame);
        void onError(Error error, AppCompatActivity context);
    }
    /**
     * handPercentage is 100 whenever toShow is false. The data array keeps the server's order of
     * hands.
     */
    public interface OnHomeDataRecived{
        void onHomeDataRecived(User thisUser, int handPercentage, HomeData[] data, boolean toShow, int timeLeft);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnUserDataRecived{
        void onUserDataRecived(User user);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnSeatReserved{
        void onSeatReserved();
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnCancleReservation{
        void onCancleReservation();
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnLevelUp{
        void onLevelUp(User user);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnCashOutComplie{
        void onCashOutComplite(User user);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnGalleryResult{
        void onGalleryRecived(ArrayList<String> images);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnBootDataResult{
        void onBootDataResult(User user, boolean showAlert, String alertMessageTitle, String alertMessageText, boolean logout);
        void onError(Error error, AppCompatActivity context);
    }
    public interface OnUpdateNotificationResult{
        void onNotificationUpdateResult(User user);
        void onError(Error error, AppCompatActivity context);
    }

    /**
     * Result of a successful login: the token the server returned and the parsed user. The
     * constructor is private, so only RequestMaker creates it.
     */
    public static class AuthResponseData{
        private User mUser;
        private String mToken;

        private AuthResponseData(String token, User user){
            mToken = token;
            mUser = user;
        }

        public User getUser() {
            return mUser;
        }

        public String getToken() {
            return mToken;
        }
    }
    /**
     * One seat of a table: its server id and whether it is taken. It is Serializable, so arrays of
     * it can be stored in a Bundle.
     */
    public static class SeatData implements Serializable{
        private int mId;
        private boolean mTaken;

        private SeatData(int id,boolean taken){
            mId = id;
            mTaken = taken;
        }

        public int getId() {
            return mId;
        }

        public boolean isTaken() {
            return mTaken;
        }
    }
    /**
     * One high-hand entry for the home screen: its title, the game it belongs to and its cards.
     * getCards returns the array the object holds, so a caller that changes that array changes
     * this object as well.
     */
    public static class HomeData implements Serializable{
        private String title;
        private PlayingCard[] cards;
        private String game;

        private HomeData(String title, PlayingCard[] cards, String game){
            this.title = title;
            this.cards = cards;
            this.game = game;
        }

        public String getTitle() {
            return title;
        }
        public PlayingCard[] getCards(){
            return cards;
        }

        public String getGame() {
            return game;
        }
    }
}
