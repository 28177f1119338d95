package net.garvolor.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import net.garvolor.y9.util.Y9MessageDigest;

/**
 * Stand-in for the robot message server: checks the robotId header and the token, the MD5 of robotId,
 * secretKey and the request's timestamp header, against its own robotId and secretKey. A good request is
 * delivered by printing toId and the markdown title and text; a bad token is answered 401.
 */
public class RobotStub {

    public static void start(int port, String robotId, String secretKey) throws IOException {
        Http.serve(port, "/", exchange -> {
            String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
            String token = Y9MessageDigest.MD5(robotId + secretKey + timestamp);
            if (!robotId.equals(exchange.getRequestHeaders().getFirst("robotId"))
                || !token.equals(exchange.getRequestHeaders().getFirst("token"))) {
                Http.reply(exchange, 401, "{\"code\":401,\"msg\":\"bad robotId or token\"}");
                return;
            }
            Map<String, String> form = Http.form(exchange);
            JsonNode markdown = new ObjectMapper().readTree(form.get("msg")).path("markdown");
            System.out.println("Robot -> " + form.get("toId") + ": " + markdown.path("title").asText() + "\n"
                + markdown.path("text").asText());
            Http.reply(exchange, 200, "{\"code\":0,\"msg\":\"sent\"}");
        });
        System.out.println("Robot stand-in on localhost:" + port);
    }
}
