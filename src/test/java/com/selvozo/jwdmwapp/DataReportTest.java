/*
 * Launches the game against the test server and checks the reports it collects: the start report,
 * then login, enter-game and error reports sent through GameSendDataPT. Each endpoint must receive
 * exactly one post, carrying the shared device keys plus the endpoint's own keys in sorted order,
 * with fixed platform and channel values. Later reports must carry the uid, server and rid given
 * by the earlier calls.
 */
package com.selvozo.jwdmwapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import testsupport.TestBase;

/** The game's signed data reports, as the collect server receives them. */
public class DataReportTest extends TestBase {

    /**
     * Keys every report carries, comma-joined; each extraKeys value starts with a comma so that
     * plain concatenation splits cleanly.
     */
    private static final String DEVICE = "androidid,appversion,channel,cpu,device_id,device_model,ip,memory,mobile,"
            + "platform,sys_version,timestamp,wifiname";

    /** The one accepted (sign checked) post to the endpoint, whose keys must come in alphabetical order. */
    private Map<String, String> report(String endpoint, String extraKeys) {
        // Waits for the first post to the endpoint, then requires it to be the only one.
        waitUntil(() -> !server.collected(endpoint).isEmpty());
        List<Map<String, String>> posts = server.collected(endpoint);
        assertEquals(1, posts.size());
        Map<String, String> fields = posts.get(0);
        TreeSet<String> expected = new TreeSet<>(List.of((DEVICE + extraKeys).split(",")));
        // The TreeSet sorts the expected keys, and comparing lists rather than sets also checks
        // the order received: for login the keys must end timestamp, uid, wifiname.
        assertEquals(new ArrayList<>(expected), new ArrayList<>(fields.keySet()));
        assertEquals("android", fields.get("platform"));
        assertEquals("google", fields.get("channel"));
        return fields;
    }

    @Test
    public void gameStartLoginEnterAndErrorReportsAreSignedAndCollected() {
        launchGame();
        // The start report adds no keys beyond the device set.
        report("collect_init", "");

        GameSendDataPT.SendLogin("u100");
        assertEquals("u100", report("collect_login_register", ",uid").get("uid"));

        GameSendDataPT.SendEnterGame("s7", "r9");
        Map<String, String> enter = report("collect_enter_game", ",rid,server,uid");
        // The enter report must repeat the uid given at login.
        assertEquals("s7|r9|u100", enter.get("server") + "|" + enter.get("rid") + "|" + enter.get("uid"));

        GameSendDataPT.GameErrorData("lua", "空值 nil");
        Map<String, String> error = report("collect_error_msg", ",msg,rid,server,type,uid");
        // The error report carries its own type and message along with the server, rid and uid
        // from the earlier calls.
        assertEquals("lua|空值 nil|s7|r9|u100", error.get("type") + "|" + error.get("msg") + "|"
                + error.get("server") + "|" + error.get("rid") + "|" + error.get("uid"));
    }
}
