// Stand-in for Google Play services Plus (not available here). There is no account picker or
// Google server: the signed-in Google account is the one given to setSignedInAccount (by a test
// or the start-up code). A client built with Plus.API connects only while such an account is held
// and its default account was not cleared; otherwise its connection fails with SIGN_IN_REQUIRED.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.Map;
import java.util.WeakHashMap;

public final class Plus {

    private static String sAccountName;
    private static Person sPerson;

    // account name and profile each connected client got when it connected
    private static final Map<GoogleApiClient, String> sClientAccounts = new WeakHashMap<GoogleApiClient, String>();
    private static final Map<GoogleApiClient, Person> sClientPersons = new WeakHashMap<GoogleApiClient, Person>();
    // clients whose default account was cleared (signed out); they need a new sign-in
    private static final Map<GoogleApiClient, Boolean> sClearedClients = new WeakHashMap<GoogleApiClient, Boolean>();

    public static final Api API = new Api("Plus.API") {
        @Override
        protected int onClientConnect(GoogleApiClient client) {
            synchronized (Plus.class) {
                if (sAccountName == null || sClearedClients.containsKey(client)) {
                    sClientAccounts.remove(client);
                    sClientPersons.remove(client);
                    return ConnectionResult.SIGN_IN_REQUIRED;
                }
                sClientAccounts.put(client, sAccountName);
                sClientPersons.put(client, sPerson);
                return ConnectionResult.SUCCESS;
            }
        }
    };

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    /**
     * Sets the Google account that is signed in on this device (null email: none). Clients that
     * connect afterwards get it; clients already connected keep the account they connected with.
     */
    public static synchronized void setSignedInAccount(String email, String displayName, String id) {
        if (email == null) {
            sAccountName = null;
            sPerson = null;
        } else {
            sAccountName = email;
            sPerson = new Person(id, displayName, "https://plus.google.com/" + id, null);
        }
    }

    public static final class People {
        private People() {
        }

        /**
         * The profile of the account the client is connected with, or null when it is not
         * connected or was signed out.
         */
        public Person getCurrentPerson(GoogleApiClient client) {
            synchronized (Plus.class) {
                return client.isConnected() ? sClientPersons.get(client) : null;
            }
        }
    }

    public static final class Accounts {
        private Accounts() {
        }

        /**
         * The e-mail of the account the client is connected with, or null when it is not
         * connected or was signed out.
         */
        public String getAccountName(GoogleApiClient client) {
            synchronized (Plus.class) {
                return client.isConnected() ? sClientAccounts.get(client) : null;
            }
        }

        /**
         * Forgets the account this client uses: it has no person from now on, and connecting it
         * again fails with SIGN_IN_REQUIRED.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            synchronized (Plus.class) {
                sClearedClients.put(client, Boolean.TRUE);
                sClientAccounts.remove(client);
                sClientPersons.remove(client);
            }
        }
    }
}
