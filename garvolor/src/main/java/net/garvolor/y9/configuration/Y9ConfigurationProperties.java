package net.garvolor.y9.configuration;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "y9")
public class Y9ConfigurationProperties {

    private App app = new App();

    @Data
    public static class App {

        private Todo todo = new Todo();
    }

    @Data
    public static class Todo {

        /*
         * 是否发送待办至IM
         */
        private Boolean imSwitch = false;
    }
}
