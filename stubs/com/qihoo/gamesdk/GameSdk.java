/*
 * Stand-in for the 360 game SDK (sign-in, billing, real-name registration, anti-addiction, quit),
 * which cannot be had here. It has no UI: each call answers at once through its Callback.
 */
package com.qihoo.gamesdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GameSdk {

    /** ok tells whether the call went through; data is what it hands back, or why it did not. */
    public interface Callback {
        void onResult(boolean ok, String... data);
    }

    /** The account the player signs in with; an empty id is a player who typed nothing. */
    public static String accountId = "";
    /** The age the player gives at real-name registration. */
    public static int age;
    /** Billing is not open here, so orders go unpaid; only tests set this. */
    private static boolean paid;
    private static final Map<String, Integer> ages = new HashMap<>();
    private static String token, userId;

    /** Signs in the account set above in place of any session; hands back token and id. */
    public static void login(Callback callback) {
        userId = accountId;
        token = accountId.isEmpty() ? null : UUID.randomUUID().toString();
        callback.onResult(token != null, token, accountId);
    }

    public static void logout() {
        token = userId = null;
    }

    // Answers the calls that need the session's token and user when they are not given.
    private static boolean refused(String accessToken, String id, Callback callback) {
        boolean refused = accessToken == null || !accessToken.equals(token) || !userId.equals(id);
        if (refused) {
            callback.onResult(false, "请先登录");
        }
        return refused;
    }

    public static void pay(String accessToken, String id, String price, String itemName, String itemId,
            String playerId, Callback callback) {
        if (!refused(accessToken, id, callback)) {
            callback.onResult(paid, paid ? itemId : "支付未开通，" + itemName + "（" + price + "元）未支付");
        }
    }

    public static void realNameRegister(String accessToken, String id, Callback callback) {
        if (!refused(accessToken, id, callback)) {
            ages.put(id, age);
            callback.onResult(true, id);
        }
    }

    /** Answers "true" for an adult; a user with no real name registered is not one. */
    public static void antiAddictionQuery(String accessToken, String id, Callback callback) {
        if (!refused(accessToken, id, callback)) {
            Integer registered = ages.get(id);
            callback.onResult(true, String.valueOf(registered != null && registered >= 18));
        }
    }

    /** The player confirms the quit dialog. */
    public static void quit(Callback callback) {
        callback.onResult(true);
    }

    public static void destroy() {
        logout();
    }
}
