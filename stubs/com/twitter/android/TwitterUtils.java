// Stand-in for the Twitter sign-in SDK's token store (outside SDK): keeps the token the dialog made
// and builds a real twitter4j client from it, pointed at the string resource twitter_rest_base_url.
package com.twitter.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public final class TwitterUtils {

    private static final String PREFERENCES = "twitter_auth";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_TOKEN_SECRET = "access_token_secret";

    private TwitterUtils() {
    }

    /**
     * The token is "<account>-<random hex>" (an account is letters, digits and _), so the server
     * reads the account before the first "-".
     */
    static void storeToken(Context context, String account) {
        // In this stub the token and its secret are made on the device, while a Twitter sign-in
        // receives them from Twitter through OAuth.
        getPreferences(context).edit()
                .putString(KEY_TOKEN, account.replaceAll("[^A-Za-z0-9_]", "_") + "-" + randomHex())
                .putString(KEY_TOKEN_SECRET, randomHex())
                .commit();
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * @return a client signed with the stored token, or null when no account is signed in
     */
    public static Twitter getTwitterObject(Context context, String consumerKey, String consumerSecret) {
        SharedPreferences preferences = getPreferences(context);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(consumerKey)
                .setOAuthConsumerSecret(consumerSecret)
                .setOAuthAccessToken(token)
                .setOAuthAccessTokenSecret(preferences.getString(KEY_TOKEN_SECRET, null));
        // getIdentifier gives 0 when the app has no such string, and twitter4j then keeps its
        // default Twitter API address.
        int restBaseUrlId = context.getResources().getIdentifier("twitter_rest_base_url", "string", context.getPackageName());
        if (restBaseUrlId != 0) {
            builder.setRestBaseURL(context.getString(restBaseUrlId));
        }
        return new TwitterFactory(builder.build()).getInstance();
    }

    public static void deleteTwitter(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
