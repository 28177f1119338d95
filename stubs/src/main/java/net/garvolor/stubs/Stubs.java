package net.garvolor.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts every stand-in of this folder on this machine, on the ports of stubs.properties (a system
 * property of the same name overrides one).
 */
public class Stubs {

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = Stubs.class.getResourceAsStream("/stubs.properties")) {
            settings.load(in);
        }
        settings.putAll(System.getProperties());
        MongoStub.start(Integer.parseInt(settings.getProperty("stubs.mongo.port")));
        OrgStub.start(Integer.parseInt(settings.getProperty("stubs.org.port")),
            new File(settings.getProperty("stubs.org.data")));
        ImStub.start(Integer.parseInt(settings.getProperty("stubs.im.port")));
        RobotStub.start(Integer.parseInt(settings.getProperty("stubs.robot.port")),
            settings.getProperty("stubs.robot.robotId"), settings.getProperty("stubs.robot.secretKey"));
        SoaRegistryStub.start(Integer.parseInt(settings.getProperty("stubs.soa.port")));
    }
}
