// Stand-in for the app's web services: the Twitter REST v1.1 calls that twitter4j makes, answered from twitter.tsv and what was posted since start.
package stubserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The signed-in account is the one named by the OAuth token, "<user id>-<anything>" or "<screen name>-<anything>";
 * the OAuth signature is not checked. Errors use Twitter's {"errors":[{"message":...,"code":...}]} answer.
 */
final class TwitterApi {

    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final Pattern RETWEET = Pattern.compile("statuses/retweet/(\\d+)\\.json");

    private static Map<Long, Account> sAccounts;
    /** Newest first. */
    private static Map<Long, Tweet> sTweets;
    private static long sStarted;

    private TwitterApi() {
    }

    static void load() throws IOException {
        sAccounts = new LinkedHashMap<>();
        sTweets = new TreeMap<>(Collections.reverseOrder());
        sStarted = System.currentTimeMillis();
        for (String[] row : StubServer.table("twitter.tsv")) {
            if ("user".equals(row[0])) {
                sAccounts.put(Long.parseLong(row[1]), new Account(Long.parseLong(row[1]), row[2], row[3]));
            } else {
                Tweet tweet = new Tweet(Long.parseLong(row[1]), byName(row[3]).id, row[4], null);
                tweet.time = sStarted - Long.parseLong(row[2]) * StubServer.MINUTE;
                sTweets.put(tweet.id, tweet);
            }
        }
    }

    static StubServer.Reply handle(String method, String path, Map<String, String> params, String auth, String base) throws IOException {
        Account me = signedIn(auth);
        boolean post = "POST".equals(method);
        Matcher retweet = RETWEET.matcher(path);
        if (me == null) {
            return error(401, 89, "Invalid or expired token.");
        } else if (path.equals("account/verify_credentials.json")) {
            return ok(user(me, me, base));
        } else if (path.equals("users/show.json") || post && path.equals("friendships/create.json")) {
            Account account = params.containsKey("user_id") ? sAccounts.get(Long.parseLong(params.get("user_id"))) : byName(params.get("screen_name"));
            if (account == null) {
                return post ? error(403, 108, "Cannot find specified user.") : error(404, 50, "User not found.");
            }
            if (post) {
                me.following.add(account.id);
            }
            return ok(user(account, me, base));
        } else if (post && path.equals("statuses/update.json")) {
            String text = params.get("status");
            for (Tweet tweet : sTweets.values()) {
                if (tweet.userId == me.id && tweet.text.equals(text)) {
                    return error(403, 187, "Status is a duplicate.");
                }
            }
            // No length limit is checked here, unlike Twitter, which refuses a status that is over
            // its character limit.
            return text == null || text.isEmpty() ? error(400, 170, "Missing required parameter: status.") : ok(status(add(me, text, null), me, base));
        } else if (post && (retweet.matches() || path.equals("favorites/create.json"))) {
            Tweet tweet = sTweets.get(Long.valueOf(retweet.matches() ? retweet.group(1) : params.get("id")));
            if (tweet == null) {
                return error(404, 144, "No status found with that ID.");
            } else if (retweet.matches()) {
                return tweet.retweetedBy.add(me.id) ? ok(status(add(me, "RT @" + sAccounts.get(tweet.userId).screenName + ": " + tweet.text, tweet), me, base))
                        : error(403, 327, "You have already retweeted this Tweet.");
            }
            return tweet.favoritedBy.add(me.id) ? ok(status(tweet, me, base)) : error(403, 139, "You have already favorited this status.");
        }
        return error(404, 34, "Sorry, that page does not exist.");
    }

    /** The livefeed: statuses, newest first, whose text holds one of the space-separated terms or whose author is "@term". */
    static String livefeed(String query, String base) {
        StringBuilder b = new StringBuilder("{\"data\":{\"items\":[");
        String separator = "";
        for (Tweet tweet : sTweets.values()) {
            Account author = sAccounts.get(tweet.userId);
            boolean matches = false;
            for (String term : (query == null ? "" : query.trim().toLowerCase(Locale.ROOT)).split("\\s+")) {
                matches |= !term.isEmpty() && (tweet.text.toLowerCase(Locale.ROOT).contains(term) || term.equals("@" + author.screenName.toLowerCase(Locale.ROOT)));
            }
            if (matches) {
                b.append(separator).append("{\"id\":").append(tweet.id).append(",\"from\":").append(StubServer.q(author.name))
                        .append(",\"screen_name\":").append(StubServer.q(author.screenName)).append(",\"url\":").append(StubServer.q("https://twitter.com/" + author.screenName))
                        .append(",\"avatar\":").append(StubServer.q(avatar(author, base))).append(",\"text\":").append(StubServer.q(tweet.text))
                        .append(",\"date\":").append(tweet.time / 1000).append(",\"via\":\"twitter\",\"source\":\"web\",\"type\":\"tweet\"}");
                separator = ",";
            }
        }
        return b.append("]}}").toString();
    }

    private static Account signedIn(String auth) throws UnsupportedEncodingException {
        Matcher matcher = OAUTH_TOKEN.matcher(auth == null ? "" : auth);
        if (!matcher.find()) {
            return null;
        }
        String owner = URLDecoder.decode(matcher.group(1), "UTF-8").split("-")[0];
        return owner.matches("\\d+") ? sAccounts.get(Long.parseLong(owner)) : byName(owner);
    }

    private static Account byName(String screenName) {
        for (Account account : sAccounts.values()) {
            if (account.screenName.equalsIgnoreCase(screenName)) {
                return account;
            }
        }
        return null;
    }

    private static Tweet add(Account author, String text, Tweet retweeted) {
        // New ids are one above the newest id held, unlike Twitter's time-based snowflake ids.
        // This keeps each new status at the head of the newest-first map.
        Tweet tweet = new Tweet(sTweets.keySet().iterator().next() + 1, author.id, text, retweeted);
        tweet.time = System.currentTimeMillis();
        sTweets.put(tweet.id, tweet);
        return tweet;
    }

    private static String user(Account account, Account viewer, String base) {
        int statuses = 0;
        int followers = 0;
        for (Tweet tweet : sTweets.values()) {
            statuses += tweet.userId == account.id ? 1 : 0;
        }
        for (Account other : sAccounts.values()) {
            followers += other.following.contains(account.id) ? 1 : 0;
        }
        // Every account gets the server start as created_at, and protected and verified are fixed
        // at false. Twitter gives each account its own values for these.
        return "{\"id\":" + account.id + ",\"id_str\":\"" + account.id + "\",\"name\":" + StubServer.q(account.name) + ",\"screen_name\":" + StubServer.q(account.screenName)
                + ",\"profile_image_url\":" + StubServer.q(avatar(account, base)) + ",\"profile_image_url_https\":" + StubServer.q(avatar(account, base))
                + ",\"created_at\":" + StubServer.q(date(sStarted)) + ",\"followers_count\":" + followers + ",\"friends_count\":" + account.following.size()
                + ",\"statuses_count\":" + statuses + ",\"following\":" + viewer.following.contains(account.id) + ",\"protected\":false,\"verified\":false}";
    }

    private static String status(Tweet tweet, Account viewer, String base) {
        // source is always the plain "web" and truncated is always false. Twitter sends the
        // posting client as an HTML link.
        return "{\"created_at\":" + StubServer.q(date(tweet.time)) + ",\"id\":" + tweet.id + ",\"id_str\":\"" + tweet.id + "\",\"text\":" + StubServer.q(tweet.text)
                + ",\"source\":\"web\",\"truncated\":false,\"favorited\":" + tweet.favoritedBy.contains(viewer.id) + ",\"retweeted\":" + tweet.retweetedBy.contains(viewer.id)
                + ",\"favorite_count\":" + tweet.favoritedBy.size() + ",\"retweet_count\":" + tweet.retweetedBy.size()
                + ",\"user\":" + user(sAccounts.get(tweet.userId), viewer, base)
                + (tweet.retweeted == null ? "" : ",\"retweeted_status\":" + status(tweet.retweeted, viewer, base)) + "}";
    }

    private static String avatar(Account account, String base) {
        return base + "images/avatar_" + account.id + ".png";
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static StubServer.Reply ok(String json) {
        return new StubServer.Reply(200, StubServer.JSON, json);
    }

    private static StubServer.Reply error(int httpCode, int code, String message) {
        return new StubServer.Reply(httpCode, StubServer.JSON, "{\"errors\":[{\"message\":" + StubServer.q(message) + ",\"code\":" + code + "}]}");
    }

    private static final class Account {
        final long id;
        final String screenName;
        final String name;
        final Set<Long> following = new HashSet<>();

        Account(long id, String screenName, String name) {
            this.id = id;
            this.screenName = screenName;
            this.name = name;
        }
    }

    private static final class Tweet {
        final long id;
        final long userId;
        final String text;
        final Tweet retweeted;
        final Set<Long> favoritedBy = new HashSet<>();
        final Set<Long> retweetedBy = new HashSet<>();
        long time;

        Tweet(long id, long userId, String text, Tweet retweeted) {
            this.id = id;
            this.userId = userId;
            this.text = text;
            this.retweeted = retweeted;
        }
    }
}
