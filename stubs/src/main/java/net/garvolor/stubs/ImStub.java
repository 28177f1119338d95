package net.garvolor.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Stand-in for the IM server's incoming hook: takes the form field payload (JSON with username, channel
 * and text) and delivers the text to the channel by printing it with the sender. Answers "ok", or a plain
 * error when the payload is not JSON or lacks channel or text.
 */
public class ImStub {

    private static final ObjectMapper JSON = new ObjectMapper();

    public static void start(int port) throws IOException {
        Http.serve(port, "/", exchange -> {
            JsonNode payload;
            try {
                payload = JSON.readTree(Http.form(exchange).get("payload"));
            } catch (Exception e) {
                payload = null;
            }
            if (payload == null || !payload.hasNonNull("channel") || !payload.hasNonNull("text")) {
                Http.reply(exchange, 400, "error: payload must be JSON with channel and text");
                return;
            }
            System.out.println("IM " + payload.get("channel").asText() + " <- " + payload.path("username").asText()
                + ": " + payload.get("text").asText());
            Http.reply(exchange, 200, "ok");
        });
        System.out.println("IM stand-in on localhost:" + port);
    }
}
