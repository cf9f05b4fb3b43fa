package com.calbevel.benchtools.api;

import android.util.Log;

import com.pubnub.api.Pubnub;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Static holder for one lazily built RestAdapter per API version. Both getters are synchronized,
 * so concurrent first calls build at most one adapter each.
 */
public class ClientFactory {

    /**
     * The benchtools.server system property (e.g. http://127.0.0.1:8080), when set, points every
     * host the app calls at that one server; the paths stay.
     */
    public static final String SERVER = System.getProperty("benchtools.server");
    public static final String API_URL = host("https://www.labservice.example/api/");
    private static final String API_ROOT_V2 = API_URL + "v2/";
    /**
     * API_ROOT is not final, but it is read only when the v1 adapter is first built. Later changes
     * do not reach an adapter that already exists.
     */
    public static String API_ROOT = API_URL + "v1/";
    private static RestAdapter sAdapter;
    private static RestAdapter sAdapterV2;

    private ClientFactory() {
        // No instances.
    }

    private synchronized static RestAdapter getAdapter(boolean newVersion) {

        // Only one RestAdapter instance is created.
        if (sAdapter == null) {

            // Every request from this adapter gets the query parameter dti=2 appended.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    requestFacade.addQueryParam("dti", "2");
                }
            };

            String API;
            if (newVersion) {
                API = API_ROOT_V2;
            } else {
                API = API_ROOT;
            }

            Log.d("ClientFactory", "API_ROOT" + API);
            sAdapter = new RestAdapter.Builder()
                    .setRequestInterceptor(requestInterceptor)
                    .setEndpoint(API).setEndpoint(API_ROOT).build();
        }

        return sAdapter;
    }

    /** The url on the server of the setting, when it is set; the url itself otherwise. */
    public static String host(String url) {
        return SERVER == null ? url : url.replaceFirst("^\\w+://[^/]*", SERVER);
    }

    /** Points a PubNub client, whose urls are http://ORIGIN.DOMAIN/..., at the server of the setting. */
    public static Pubnub pubnub(Pubnub pubnub) {
        if (SERVER != null) {
            String hostPort = SERVER.replaceFirst("^\\w+://", "");
            pubnub.setCacheBusting(false);
            pubnub.setOrigin(hostPort.substring(0, hostPort.indexOf('.')));
            pubnub.setDomain(hostPort.substring(hostPort.indexOf('.') + 1));
        }
        return pubnub;
    }

    public static Client makeClient() {
        // Request bodies carry passwords, so they are kept out of the log.
        getAdapter(false).setLogLevel(RestAdapter.LogLevel.BASIC);
        return getAdapter(false).create(Client.class);
    }
    /**
     * Each call makes a new proxy over the shared adapter. Because setLogLevel acts on the
     * adapter, it affects every ClientV2 already handed out.
     */
    public static ClientV2 makeClientV2() {
        getAdapterV2().setLogLevel(RestAdapter.LogLevel.FULL);
        return getAdapterV2().create(ClientV2.class);
    }

    private synchronized static RestAdapter getAdapterV2() {
        // Only one RestAdapter instance is created.
        if (sAdapterV2 == null) {

            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade requestFacade) {
                    requestFacade.addQueryParam("dti", "2");
                }
            };
            // The v2 adapter always uses API_ROOT_V2.
            Log.d("ClientFactory", "API_ROOT" + API_ROOT_V2);
            sAdapterV2 = new RestAdapter.Builder()
                    .setRequestInterceptor(requestInterceptor)
                    .setEndpoint(API_ROOT_V2).build();
        }

        return sAdapterV2;
    }

}
