/*
 * Checks how URLConnectionHelper builds a request query and its signature, using the shared
 * GameModel singleton as the source of the SDK's own fields. makeUrlParam output is parsed back
 * into an ordered map of decoded values. The test then recomputes the signature the same way the
 * helper should: each sent value in key order, followed by '#', then the secret, all MD5-hashed.
 * The second test shows that makeSign hashes whatever map it is given, in that map's iteration
 * order.
 */
package com.dorsator.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.model.GBSDKUserModel;
import com.dorsator.sdk.model.GameModel;

import org.junit.Test;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class URLConnectionHelperTest extends SdkTestBase {

    /**
     * Returns a lower-case hex digest; %032x pads with zeros, because BigInteger drops leading
     * zero bytes and the hash would otherwise come out shorter than 32 digits.
     */
    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The query's pairs in order, values decoded. */
    private static Map<String, String> pairs(String query) throws Exception {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            // The limit -1 keeps an empty trailing value, so "password=" splits into two parts and
            // kv[1] is "", not an index error.
            String[] kv = pair.split("=", -1);
            pairs.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return pairs;
    }

    @Test
    public void urlParamIsSortedSentEncodedAndSignedRaw() throws Exception {
        GameModel game = GameModel.getInstance();
        game.gameID = "1001";
        game.sdkSecret = "secret";
        game.deviceID = "device 1";
        Map<String, String> map = new HashMap<>();
        map.put("userName", "x y&z");
        map.put("password", null);
        map.put("time", "1");

        String query = URLConnectionHelper.makeUrlParam(map);
        // Surrounding both pairs with '&' proves neither is first or last. It also shows the
        // encoding: a space is sent as '+' and '&' as %26, while a null value is sent as an empty
        // string.
        assertTrue(query, query.contains("&userName=x+y%26z&") && query.contains("&password=&"));
        Map<String, String> sent = pairs(query);
        // The signature is taken out so that sent holds only the signed fields; it must also be
        // the last pair of the query.
        String signature = sent.remove("signature");
        assertTrue(query.endsWith("&signature=" + signature));
        List<String> keys = new ArrayList<>(sent.keySet());
        List<String> sorted = new ArrayList<>(keys);
        // A null comparator sorts by natural String order, so this checks that the keys were sent
        // in ascending order.
        sorted.sort(null);
        assertEquals(sorted, keys);
        assertTrue(keys.containsAll(Arrays.asList("sdkVr", "market", "gameId", "lang", "packageName", "gameVr",
                "deviceId", "advertisingId", "androidId", "model", "osSdk", "os")));
        assertEquals("1001", sent.get("gameId"));
        assertEquals("device 1", sent.get("deviceId"));
        assertFalse("a caller's time is replaced", sent.get("time").equals("1"));
        assertFalse("no uid without a user", keys.contains("uid"));
        // Rebuilds the signed text from decoded values, for example "x y&z#…#" followed by
        // "secret", rather than from their URL-encoded form.
        StringBuilder raw = new StringBuilder();
        for (String value : sent.values()) {
            raw.append(value).append('#');
        }
        assertEquals(md5(raw + "secret"), signature);

        game.userModel = new GBSDKUserModel();
        // An empty uid counts as no user, so no uid pair is added; "42" is added as given.
        game.userModel.uid = "";
        assertFalse(pairs(URLConnectionHelper.makeUrlParam(map)).containsKey("uid"));
        game.userModel.uid = "42";
        assertEquals("42", pairs(URLConnectionHelper.makeUrlParam(map)).get("uid"));
    }

    @Test
    public void signSignsTheFilledValuesInOrder() throws Exception {
        GameModel.getInstance().sdkSecret = "secret";
        GameModel.getInstance().userModel = new GBSDKUserModel();
        GameModel.getInstance().userModel.uid = "42";
        Map<String, String> map = new HashMap<>();
        map.put("info", "a b");
        map.put("gameId", "caller");
        Map<String, String> filled = URLConnectionHelper.fillParamMap(map);
        assertEquals("a b", filled.get("info"));
        assertEquals("42", filled.get("uid"));
        // The caller's gameId is overwritten by the model's own value, which is unset here, so the
        // filled map holds null for it.
        assertEquals(null, filled.get("gameId"));
        StringBuilder raw = new StringBuilder();
        for (String value : filled.values()) {
            raw.append(value).append('#');
        }
        // A null value is joined as the text "null", and the filled map's order puts one first.
        assertTrue(raw.toString().startsWith("null#"));
        assertEquals(md5(raw + "secret"), URLConnectionHelper.makeSign(filled));
    }
}
