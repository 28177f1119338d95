package net.garvolor.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for the MongoDB server that keeps the to-do items: mongo-java-server's in-memory backend
 * served over the MongoDB wire protocol on this machine. Nothing is written to disk.
 */
public class MongoStub {

    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("localhost", port);
        System.out.println("MongoDB stand-in on localhost:" + port);
        return server;
    }
}
