/*
 * Checks the REST clients against the stub server after a login. callEveryClient makes a login, a
 * group search, a pet creation and a blocking GET, and runs each to its end, so the tests can then
 * read the requests the server recorded. The assertions cover several things: which token each
 * request carries, the HMAC signature on the login, that a port switch redirects every client,
 * what the logs leave out, and that clearing the connection data leaves no client and shows a
 * toast.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.util.Base64;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.pet.PetCreateUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.http.HttpSyncGetRequest;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The REST clients (J72): the token and signing headers each sends, and the server they reach. */
public class RetrofitClientTest extends ServerTestBase {

    /**
     * Runs before each test, so the server has already recorded one /login request when a test
     * starts.
     */
    @Before
    public void login() throws Exception {
        logIn();
    }

    /**
     * Computes the signature the _h header should hold: HMAC-SHA256 keyed with the token's UTF-8
     * bytes over the text, then Base64 without line breaks.
     */
    private static String hmac(String token, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Runs a use case to its end, whatever the answer. */
    private static <T> void run(UseCase<T> useCase) throws Exception {
        // A one-element array, because the anonymous observer must set a flag that the lambda
        // below reads, and captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        useCase.execute(new DisposableObserver<T>() {
            @Override
            public void onNext(T t) {
            }

            @Override
            public void onError(Throwable e) {
                // An error ends the call too: only the request that reached the server matters,
                // not the answer.
                done[0] = true;
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        waitFor("the call", () -> done[0]);
    }

    /**
     * Each use case finishes before the next one starts, so the server records the requests in a
     * fixed order.
     */
    private static void callEveryClient() throws Exception {
        LoginUseCase login = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        login.setLoginBody(new LoginBody("Ana Test", "1100000001"));
        run(login);
        GroupUseCase pets = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        HashMap<String, String> filter = new HashMap<>();
        filter.put("tip_nTipo", "3");
        pets.setFilters(filter);
        run(pets);
        PetCreateUseCase pet = new PetCreateUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        pet.setPetCreateBody("TAG-7", "Toby", "Boxer", 0, 100);
        run(pet);
        // The path is relative. The account GET reaches the configured server, as the header check
        // on /rest/cuenta/100 below shows.
        assertNotNull(new HttpSyncGetRequest("/rest/cuenta/100").executeSync());
    }

    @Test
    public void eachRequestCarriesItsClientsTokenAndAValidSignature() throws Exception {
        // The first /login request is the one that logIn sent in the setup.
        MonitoringServer.Request login = server.requests("/login").get(0);
        assertEquals(AppParams.OAUTH_TOKEN, login.headers.get("Authorization"));
        String t = login.headers.get("_t");
        String n = login.headers.get("_n");
        // _t must be a UTC timestamp to the second, in the yyyy-MM-ddTHH:mm:ssZ form.
        assertTrue(t, t.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        // The signed text joins the method, the full URL, _t and _n with no separators.
        assertEquals(hmac(AppParams.OAUTH_TOKEN, "POST" + server.base() + "/login" + t + n), login.headers.get("_h"));

        callEveryClient();
        // After the login, the hybrid and user clients send the account's own token.
        assertEquals("token-ana", server.requests("/Rest/search/vehicle").get(0).headers.get("Authorization"));
        assertEquals("token-ana", server.requests("SearchPost").get(0).headers.get("Authorization"));
        assertEquals("token-ana", server.requests("/rest/cuenta/100").get(0).headers.get("Authorization"));
    }

    @Test
    public void afterAServerSwitchEveryClientReachesTheNewServer() throws Exception {
        // A second stub server, built from the same data file; start(0) lets the system pick a
        // free port.
        MonitoringServer other = new MonitoringServer(new File("stubs/server/data.json"));
        other.start(0);
        try {
            callEveryClient();
            // The switch as the connection screen makes it.
            usePort(String.valueOf(other.getPort()));
            callEveryClient();
            for (String path : new String[]{"/login", "/Rest/search/vehicle", "SearchPost", "/rest/cuenta/100"}) {
                assertEquals(path, 1, other.requests(path).size());
                // The first server has two /login requests, one from the setup and one from the
                // first callEveryClient. Every other path appears once, which shows that nothing
                // sent after the switch reached it.
                assertEquals(path, path.equals("/login") ? 2 : 1, server.requests(path).size());
            }
        } finally {
            // Stops the extra server even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void neitherTheLogNorLogcatHoldWhatTheCallsCarry() throws Exception {
        callEveryClient();
        // The app log does record the method and the URL of each call.
        assertTrue(appLog(-1).contains("POST | " + server.base() + "/login"));
        // The account token, the login body's second value and the pet tag must not appear in the
        // app log or in any Logcat message.
        for (String secret : new String[]{"token-ana", "1100000001", "TAG-7"}) {
            assertFalse(secret, appLog(-1).contains(secret));
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(secret));
        }
    }

    @Test
    public void withoutAServerNoClientIsBuiltAndTheUserIsTold() throws Exception {
        // With the connection data cleared, the restart has no server to build on, and the user
        // client getter returns null.
        RenvaTroApplication.getAppContext().clearConnectionData();
        RetrofitClient.restartRetrofit();
        assertNull(RetrofitClient.getClientUserToken());
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the URL that was built from a null host and port 0.
        assertEquals("Service URL is empty url: null:0/", ShadowToast.getTextOfLatestToast());
    }
}
