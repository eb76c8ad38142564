/*
 * Creates and caches Retrofit proxies for the app's remote APIs, each built from one of the
 * RetrofitClient configurations (user token, hybrid, login, download, base or test). Most getters
 * create their proxy on first use and keep it in a static field until restartServices() clears
 * every field, so the next call rebuilds from a fresh client. The alert, message, user and login
 * getters instead build a new proxy on every call and overwrite their field. The test and
 * token-typed generic getters are never stored, so restartServices() does not affect them.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.renvatro.android.smartpanicsNG.networking.TokenType;

import retrofit2.Retrofit;

public class ServiceGenerator {

    /**
     * Cached proxies: each is null until its getter first runs and again after restartServices().
     */
    private static ComandosRemotosService comandosRemotosService;
    private static EventoService eventoService;
    private static MessageService messageService;
    private static AlertaEventoEstoyAquiService alertaEventoEstoyAquiService;
    private static UserService userService;
    private static DownloadFileService downloadService;
    private static RestService restService;
    private static PollsService pollsService;
    private static PetService petService;
    private static MovilService movilService;
    private static GenericService genericService;
    private static GenericService cleanGenericService;

    /**
     * Lazily created from the user-token client, then reused until restartServices() resets the
     * field.
     */
    public static ComandosRemotosService getComandosRemotosService() {
        if (comandosRemotosService == null) {
            comandosRemotosService = RetrofitClient.getClientUserToken().create(ComandosRemotosService.class);
        }
        return comandosRemotosService;
    }

    /**
     * No null check: a new hybrid-client proxy is built on every call, replacing the stored one.
     */
    public static AlertaEventoEstoyAquiService getAlertaEventoEstoyAquiService() {
            alertaEventoEstoyAquiService = RetrofitClient.getClientHybrid().create(AlertaEventoEstoyAquiService.class);
        return alertaEventoEstoyAquiService;
    }

    public static EventoService getEventoService() {
        if(eventoService == null){
            eventoService = RetrofitClient.getClientUserToken().create(EventoService.class);
        }
        return eventoService;
    }

    /**
     * Rebuilt on every call from the hybrid client, like the alert service above.
     */
    public static MessageService getMessageService() {
            messageService = RetrofitClient.getClientHybrid().create(MessageService.class);
        return messageService;
    }

    /**
     * Shares the userService field with getLoginService(), so the field holds whichever proxy was
     * built last: user-token or login.
     */
    public static UserService getUserService(){
            userService = RetrofitClient.getClientUserToken().create(UserService.class);
        return userService;
    }

    /**
     * Uses the login client and overwrites the same userService field as getUserService().
     */
    public static UserService getLoginService(){
        userService = RetrofitClient.getLoginClient().create(UserService.class);
        return userService;
    }

    /**
     * Built per call against the given ip and port and never cached, so every check uses exactly
     * the address passed in.
     */
    public static TestIpPortService getTestIpPortService(String ip, String port){
        return RetrofitClient.getTestClient(ip,port).create(TestIpPortService.class);
    }

    public static DownloadFileService getDownloadService(){
        if (downloadService == null){
            downloadService = RetrofitClient.getDownloadClient().create(DownloadFileService.class);
        }
        return downloadService;
    }

    public static RestService getRestService(){
        if(restService == null){
            restService = RetrofitClient.getClientHybrid().create(RestService.class);
        }
        return restService;
    }

    /**
     * Clears the cached proxies so the next getters rebuild them from fresh clients.
     */
    public static void restartServices(){
        petService=null;
        movilService=null;
        genericService=null;
        cleanGenericService=null;
        comandosRemotosService=null;
        alertaEventoEstoyAquiService=null;
        eventoService=null;
        messageService=null;
        userService=null;
        pollsService=null;
        downloadService=null;
        restService=null;
    }

    public static PollsService getPollsService(){
        if (pollsService == null){
            pollsService = RetrofitClient.getClientUserToken().create(PollsService.class);
        }
        return pollsService;
    }

    public static PetService getPetService() {
        if (petService == null)
            petService = RetrofitClient.getClientHybrid().create(PetService.class);
        return petService;
    }

    public static MovilService getMovilService() {
        if (movilService == null)
            movilService = RetrofitClient.getClientHybrid().create(MovilService.class);
        return movilService;
    }

    public static GenericService getGenericService() {
        if (genericService == null)
            genericService = RetrofitClient.getClientUserToken().create(GenericService.class);
        return genericService;
    }

    /**
     * Picks the client by token type: ADMIN maps to the login client, USER to the user-token
     * client and HYBRID to the hybrid client. The result is not cached, so each call returns a new
     * proxy. A null type fails in the enum switch with a NullPointerException before the default
     * branch is reached.
     */
    public static GenericService getGenericService(TokenType type) {
        Retrofit retrofit;
        switch (type) {
            case ADMIN:
                retrofit = RetrofitClient.getLoginClient();
                break;
            case USER:
                retrofit = RetrofitClient.getClientUserToken();
                break;
            case HYBRID:
                retrofit = RetrofitClient.getClientHybrid();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        return retrofit.create(GenericService.class);
    }

    /**
     * Kept in its own field, separate from genericService, so the base-client proxy and the
     * user-token proxy can both be cached at once.
     */
    public static GenericService getCleanGenericService() {
        if (cleanGenericService == null)
            cleanGenericService = RetrofitClient.getBaseClient().create(GenericService.class);
        return cleanGenericService;
    }
}
