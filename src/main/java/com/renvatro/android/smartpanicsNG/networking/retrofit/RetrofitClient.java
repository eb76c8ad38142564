/*
 * Builds and caches the Retrofit instances used to reach the server, each with its own OkHttp
 * interceptor chain. A getter replaces the shared httpClient builder and, for some clients, sets
 * timeouts. It then installs a TLS socket factory backed by the platform trust store, adds
 * interceptors and builds Retrofit from that builder, and these steps must run in that order. The
 * user, hybrid, login and test clients attach a token on each request, and getRequest adds it
 * together with the _t, _n and _h headers. restartRetrofit drops every cached instance.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds lazily built Retrofit singletons that all share one static OkHttpClient.Builder; each
 * getter rebuilds that builder, so the getters are synchronized and never interleave across
 * threads.
 */
public class RetrofitClient {

    /**
     * getRetrofitBuild snapshots this builder with build(). Interceptors added afterwards never
     * reach an already built Retrofit, and calling a set*HttpClient method outside a getter only
     * affects the next build.
     */
    private static OkHttpClient.Builder httpClient;

    // BASIC: method, URL, status and sizes; no headers or bodies (credentials, tokens, personal data)
    private static final HttpLoggingInterceptor logging =
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * The token is read from the application on every request, so a changed token is used without
     * rebuilding the client.
     */
    private static final Interceptor addUserToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            String token = RenvaTroApplication.getAppContext().getAwccUserToken();
            Request request = getRequest( original, token );
            return chain.proceed(request);
        }
    };
    /**
     * AppParams.OAUTH_TOKEN is read per request, not at build time.
     */
    private static final Interceptor addAdminToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            String token = AppParams.OAUTH_TOKEN;
            Request request = getRequest( original, token );
            return chain.proceed(request);
        }
    };
    private static final Interceptor addHybridToken = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            String token = ParametersSharedPreferenceRepository.getUserToken();
            // An empty stored user token falls back to AppParams.OAUTH_TOKEN.
            token = token.isEmpty() ? AppParams.OAUTH_TOKEN : token;
            Request request = getRequest( original, token );
            return chain.proceed(request);
        }
    };

    /**
     * Each stays null until its getter succeeds. A rejected URL leaves it null and the getter
     * returns null, so callers must check, and the next call retries.
     */
    private static Retrofit baseRetrofit = null;
    private static Retrofit downloadRetrofit = null;
    private static Retrofit retrofitHybrid = null;
    private static Retrofit retrofitUser = null;
    private static Retrofit retrofitTest = null;
    private static Retrofit retrofitLogin = null;

    /**
     * Scalars is registered before Gson, so String and primitive bodies use it and other types
     * fall through to Gson. httpClient.build() copies the current builder, so the socket factory
     * and interceptors must already be set.
     */
    private static Retrofit getRetrofitBuild(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build();
    }

    public static synchronized Retrofit getClientUserToken() {
        if (retrofitUser == null) {
            // The login-preference host wins. Only when its IP is empty are both IP and port taken
            // from the application server data, so a stored port without a stored IP is ignored.
            String IP = LoginSharedPreferenceRepository.getIp();
            String PORT = LoginSharedPreferenceRepository.getPort();
            if (IP.isEmpty()) {
                IP = RenvaTroApplication.getAppServerData().getIp();
                PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            String url = IP + ":" + PORT + "/";
            Log.d("@-retrofitclient", "baseUrl: " + url);
            // A null IP or port is concatenated as the text "null", which this check rejects; so
            // is any URL that contains "null" elsewhere.
            if (!url.contains("null")) {
                // Fresh builder with timeouts first, then TLS, then interceptors, then build;
                // setUserHttpClient on a stale builder would stack duplicate interceptors.
                setBaseHttpClient();
                getUnsafeOkHttpClient();
                setUserHttpClient();
                retrofitUser = getRetrofitBuild(url);
            } else {
                sendUrlError(url);
            }
        }
        return retrofitUser;
    }

    public static synchronized Retrofit getClientHybrid() {
        if (retrofitHybrid == null) {
            String IP = LoginSharedPreferenceRepository.getIp();
            String PORT = LoginSharedPreferenceRepository.getPort();
            if (IP.isEmpty()) {
                IP = RenvaTroApplication.getAppServerData().getIp();
                PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            String url = IP + ":" + PORT + "/";
            Log.d("@-retrofitclient", "baseUrl: " + url);
            // Same host resolution and build order as getClientUserToken; only the token
            // interceptor differs.
            if (!url.contains("null")) {
                setBaseHttpClient();
                getUnsafeOkHttpClient();
                setHybridHttpClient();
                retrofitHybrid = getRetrofitBuild(url);
            } else {
                sendUrlError(url);
            }
        }
        return retrofitHybrid;
    }

    public static synchronized Retrofit getBaseClient() {
        if (baseRetrofit == null) {
            // A plain builder keeps OkHttp's default timeouts and gets no token interceptor, only
            // BASIC logging.
            httpClient = new OkHttpClient.Builder();
            // Uses only the application server data and ignores the login preferences.
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + url);
            if (!url.contains("null")) {
                getUnsafeOkHttpClient();
                httpClient.addInterceptor(logging);
                baseRetrofit = getRetrofitBuild(url);
            } else {
                FirebaseCrashlytics.getInstance().log("ERROR URL: " + url);
                new ReadWriteLog().writeOnLog("ERROR URL: " + url);
                // Unlike sendUrlError, this shows the toast directly on the calling thread.
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.service_url_empty) + " url: " + url, Toast.LENGTH_SHORT).show();
            }
        }
        return baseRetrofit;
    }

    /**
     * Replaces the shared builder rather than amending it, discarding anything added before; a
     * set*HttpClient method must follow.
     */
    public static void setBaseHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Application interceptors run in the order added. BASIC logging sees the request before the
     * token headers are attached, and loggingInterceptor sees it after them.
     */
    public static void setUserHttpClient() {
        httpClient.addInterceptor( logging );
        httpClient.addInterceptor( addUserToken );
        httpClient.addInterceptor( loggingInterceptor );
    }

    public static void setLoginHttpClient() {
        httpClient.addInterceptor( logging );
        httpClient.addInterceptor( addAdminToken );
        httpClient.addInterceptor( loggingInterceptor );
    }

    public static void setHybridHttpClient() {
        httpClient.addInterceptor( logging );
        httpClient.addInterceptor( addHybridToken );
        httpClient.addInterceptor( loggingInterceptor );
    }

    public static synchronized Retrofit getDownloadClient() {
        if (downloadRetrofit == null) {
            // Same plain builder as getBaseClient, and without loggingInterceptor, so response
            // bodies are not buffered into a string by this chain.
            httpClient = new OkHttpClient.Builder();
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + url);
            if (!url.contains("null")) {
                getUnsafeOkHttpClient();
                httpClient.addInterceptor( logging );
                downloadRetrofit = getRetrofitBuild(url);
            } else {
                FirebaseCrashlytics.getInstance().log("ERROR URL: " + url);
                new ReadWriteLog().writeOnLog("ERROR URL: " + url);
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.service_url_empty) + " url: " + url, Toast.LENGTH_SHORT).show();
            }
        }
        return downloadRetrofit;
    }

    public static synchronized Retrofit getTestClient( String IP,  String PORT ) {
        // Never cached: every call discards the previous test instance and builds a new one, or
        // returns null.
        retrofitTest = null;
        httpClient = new OkHttpClient.Builder();
        String url = IP + ":" + PORT + "/";
        Log.d("@-retrofitclient", "baseUrl: " + url);
        if (!IP.substring( IP.length() - 6 ).contains(":")) {
            if (!url.contains("null")) {
                getUnsafeOkHttpClient();
                httpClient.addInterceptor( logging );
                httpClient.addInterceptor(addUserToken);
                retrofitTest = getRetrofitBuild(url);
            }
        }
        return retrofitTest;
    }

    /**
     * Authorization carries the raw token. SafeHeader is built from the token, the method and the
     * full URL, and supplies _t, _n and _h.
     */
    private static Request getRequest( Request original, String token ) {
        SafeHeader headers = new SafeHeader(token, original.method(), original.url().toString());

        Request request = original.newBuilder()
                .addHeader("Authorization", token)
                .build();
        // If any SafeHeader getter throws, the exception is only printed and the request goes out
        // with Authorization alone, because request is reassigned only on success.
        try {
            request = request.newBuilder()
                    .addHeader("_t", headers.getUtcTimeStamp())
                    .addHeader("_n", headers.getNonce())
                    .addHeader("_h", headers.getB64Sign()).build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUrl httpUrl = request.url();
        String requestLog = "url: " + request.url().toString() + "\n";
        requestLog += "method: " + request.method() + "\n";
        Headers request_headers = request.headers();
        for (String name : request_headers.names()) {
            // the token itself is kept out of the log
            String value = "Authorization".equalsIgnoreCase(name) ? "***" : request_headers.get(name);
            requestLog += name + ":" + value + "\n";
        }
        Log.d("@-retrofitclient", requestLog);
        return request.newBuilder().url(httpUrl).build();
    }

    public static synchronized Retrofit getLoginClient() {
        if (retrofitLogin == null) {
            // Same host resolution as getClientUserToken, but setLoginHttpClient attaches
            // AppParams.OAUTH_TOKEN instead of the user token.
            String IP = LoginSharedPreferenceRepository.getIp();
            String PORT = LoginSharedPreferenceRepository.getPort();
            if (IP.isEmpty()) {
                IP = RenvaTroApplication.getAppServerData().getIp();
                PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }
            String url = IP + ":" + PORT + "/";
            Log.d("@-retrofitclient", "baseUrl: " + url);
            if (!url.contains("null")) {
                setBaseHttpClient();
                getUnsafeOkHttpClient();
                setLoginHttpClient();
                retrofitLogin = getRetrofitBuild(url);
            } else {
                sendUrlError(url);
            }
        }
        return retrofitLogin;
    }

    private static void sendUrlError(String BASE_URL) {
        FirebaseCrashlytics.getInstance().log("ERROR URL: " + BASE_URL);
        new ReadWriteLog().writeOnLog("ERROR URL: " + BASE_URL);

        //Show Toast in the main Thread
        if (Looper.myLooper() == null)
            Looper.prepare();
        Handler mainHandler = new Handler( Looper.getMainLooper());
        mainHandler.post( new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.service_url_empty) + " url: " + BASE_URL, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Installs into the current httpClient a TLS socket factory built on the first
     * X509TrustManager from the platform default store, so httpClient must already be assigned.
     * Any failure, including finding no X509 manager, is rethrown unchecked and aborts the calling
     * getter before anything is cached.
     */
    private static void getUnsafeOkHttpClient() {
        try {
            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            httpClient.sslSocketFactory(sslSocketFactory, trustManager);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    // Intercepter para mostrar los logs
    private static final Interceptor loggingInterceptor = new Interceptor() {
        @Override public Response intercept(Chain chain) throws IOException {
            Request request  = chain.request();
            String url = request.url().toString();
            String method = request.method();
            String postData = null;
            String responseBody = "";
            // The body is copied into a separate Buffer, so reading it leaves the request body
            // intact for chain.proceed.
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
                postData =  buffer.readUtf8();
            }
            Response response = chain.proceed(request);
            String responseUrl = response.request().url().toString();
            ResponseBody body = response.body();
            if (body != null) {
                MediaType mediaType = response.body().contentType();
                // string() reads the whole response into memory and closes it. A new ResponseBody
                // with the same media type is therefore rebuilt from the text; without this,
                // everything downstream would find the body already consumed.
                responseBody = response.body().string();
                body = ResponseBody.create(mediaType, responseBody);
                response = response.newBuilder()
                        .body(body)
                        .build();
            }

            // Method and URL only: the POST data and the response may carry credentials, tokens or
            // personal data, so neither reaches logcat or the local log file.
            String log = method + " | " + responseUrl;
            Log.d("@-retrofitclient", log);
            new ReadWriteLog().writeOnLog(log);
            return response;
        }
    };

    /**
     * The next call to any getter rebuilds from the host, port and settings current at that time.
     * httpClient needs no reset, because every getter replaces it before use.
     */
    public static void restartRetrofit() {
        retrofitHybrid = null;
        retrofitLogin = null;
        retrofitUser = null;
        downloadRetrofit = null;
        retrofitTest = null;
        baseRetrofit = null;
    }



}
