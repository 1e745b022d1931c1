/*
 * Holds the fixed settings of the adult-authentication module: its log tag, version parts,
 * required permission, network timeout, gateway addresses and the API names sent to the gateway.
 * All fields in an interface are implicitly public, static and final, so these values are shared
 * constants.
 */
package com.daldavel.module.hiveauth.adult;

import com.daldavel.module.util.VersionEx;

public interface Constants {
    static final String TAG = "HiveAdultAuth";

    static int VERSION_MAJOR = 1;
    static int VERSION_MINOR = 0;
    static int VERSION_BUILD = 0;
    static String STATUS = null;
    static int REVISION = 0;
    /**
     * Computed once when the interface is initialised, from the five version fields above it.
     */
    static final String Version = new VersionEx(Constants.VERSION_MAJOR, Constants.VERSION_MINOR, Constants.VERSION_BUILD, Constants.STATUS, Constants.REVISION).toString();

    String[] PERMISSION = {"android.permission.INTERNET"};

    public static interface Network {

        /**
         * Given in milliseconds; the network code uses it for both the connect timeout and the
         * read timeout.
         */
        int TIMEOUT = 15000;

        public static interface Gateway {
            static final String GATEWAY_LIVE_SERVER = "https://adult-auth.example/api/call";
            static final String GATEWAY_SANDBOX_SERVER = "https://sandbox-adult-auth.example/api/call";
            static final String GATEWAY_STAGING_SERVER = "http://test-adult-auth.example/api/call";
            static final String GATEWAY_TARGET_SERVER = GATEWAY_LIVE_SERVER;

            /**
             * Each constant carries the string that basePostBody writes under the "api" key of the
             * request.
             */
            public static enum REQUEST_NETWORK_API {
                REQUEST_ADULTAUTH_CHECK("adult_auth_check");
                private String value;

                REQUEST_NETWORK_API(String value) {
                    this.setValue(value);
                }

                public String getValue() {
                    return value;
                }

                private void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }

}
