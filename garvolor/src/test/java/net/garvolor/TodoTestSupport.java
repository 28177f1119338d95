/*
 * Base class for the test classes, which can share one cached Spring context because their
 * configuration is the same. Static fields initialise in the order written when the class loads,
 * before Spring starts: the Mongo server, the Motan port, the capture map and the HTTP fixture;
 * the static block then exports the organisation services on that port. settings() reads those
 * ports to build the application's properties, and clean() empties the stores before each test.
 */
package net.garvolor;

import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.config.ServiceConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Date;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.model.Department;
import net.garvolor.model.Person;
import net.garvolor.repository.mongo.TaskTodoRepository;
import net.garvolor.rpc.org.DepartmentManager;
import net.garvolor.rpc.org.PersonManager;
import net.garvolor.service.TaskTodoService;
import net.garvolor.y9.Y9LoginPersonHolder;
import net.garvolor.y9public.entity.TodoMapping;
import net.garvolor.y9public.repository.TodoMappingRepository;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One Spring context for all tests: in-memory H2, an in-process MongoDB and a Motan organisation
 * service on free ports. The organisation service knows person u1 (loginName zhangsan, department d1)
 * and department d1 (办公室). The IM and robot notices go to one HTTP fixture that keeps, per path, the
 * last decoded request body and its headers (path + ":" + lower-case name).
 */
@SpringBootTest(properties = {"y9.datasource.public.url=jdbc:h2:mem:public;DB_CLOSE_DELAY=-1",
    "y9.datasource.tenant.url=jdbc:h2:mem:tenant;DB_CLOSE_DELAY=-1"})
public abstract class TodoTestSupport {

    // bind() without arguments listens on a random local port; the data lives in memory for the
    // life of the JVM.
    static final InetSocketAddress MONGO = new MongoServer(new MemoryBackend()).bind();

    // Chosen once, so the exporter below and the y9.motan.orgAddress property use the same port.
    static final int ORG_PORT = freePort();

    // Keys are the request path, such as /im, for the decoded body, and the path plus ':' plus
    // header name, such as /im:content-type, for headers; concurrent because server threads write
    // while tests read.
    protected static final Map<String, String> RECEIVED = new ConcurrentHashMap<>();

    // Read on each /im request, so a test that changes it affects the replies from then on.
    protected static String imAnswer = "ok";

    static final HttpServer NOTICES = notices();

    static {
        // Every id other than u1 resolves to null; getPersonById gives the same answer as
        // getPerson.
        export(PersonManager.class, new PersonManager() {
            @Override
            public Person getPersonById(String tenantId, String personId) {
                return getPerson(tenantId, personId);
            }

            @Override
            public Person getPerson(String tenantId, String personId) {
                Person person = new Person();
                person.setId(personId);
                person.setLoginName("zhangsan");
                person.setParentID("d1");
                return "u1".equals(personId) ? person : null;
            }
        });
        Department department = new Department();
        department.setName("办公室");
        // One shared Department instance is returned for each d1 lookup; its id is never set.
        export(DepartmentManager.class, (tenantId, deptId) -> "d1".equals(deptId) ? department : null);
    }

    @Autowired
    protected TaskTodoService taskTodoService;

    @Autowired
    protected TaskTodoRepository taskTodoRepository;

    @Autowired
    protected TodoMappingRepository todoMappingRepository;

    // Two JdbcTemplate beans exist, so the bean-name qualifier picks the tenant one.
    @Autowired
    @Qualifier("jdbcTemplate4Tenant")
    protected JdbcTemplate jdbcTemplate4Tenant;

    @Autowired
    @Qualifier("jdbcTemplate4Public")
    protected JdbcTemplate jdbcTemplate4Public;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://localhost:" + MONGO.getPort() + "/todo");
        registry.add("y9.motan.orgAddress", () -> "localhost:" + ORG_PORT);
        String notices = "http://localhost:" + NOTICES.getAddress().getPort();
        registry.add("y9.common.IMURL", () -> notices + "/im");
        registry.add("y9.app.todo.jiqirenUrl", () -> notices + "/robot");
        // Sets Y9ConfigurationProperties' imSwitch to true.
        registry.add("y9.app.todo.imSwitch", () -> "true");
    }

    private static HttpServer notices() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // The whole body is read and then URL-decoded, so a form-encoded body is stored
                // readable and '+' becomes a space.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                RECEIVED.put(path, URLDecoder.decode(body, StandardCharsets.UTF_8));
                // Only the first value of each header is kept, and names are lower-cased so
                // lookups don't depend on the client's capitalisation.
                exchange.getRequestHeaders().forEach((name, values) -> RECEIVED.put(path + ":" + name.toLowerCase(),
                    values.get(0)));
                // /im answers with imAnswer, every other path with {}, always with status 200.
                byte[] answer = ("/im".equals(path) ? imAnswer : "{}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int freePort() {
        // Binding port 0 makes the OS pick a free port; the socket closes at the end of the try
        // block, releasing the port for the Motan exporter.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> void export(Class<T> type, T ref) {
        ServiceConfig<T> service = new ServiceConfig<>();
        service.setInterface(type);
        service.setRef(ref);
        service.setGroup("y9-org");
        service.setVersion("1.0");
        service.setApplication("y9-todo");
        service.setModule("y9-org");
        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setId("motan");
        protocol.setName("motan");
        service.setProtocol(protocol);
        RegistryConfig registry = new RegistryConfig();
        registry.setRegProtocol("local");
        service.setRegistry(registry);
        // Channel sharing lets PersonManager and DepartmentManager both export on ORG_PORT.
        service.setShareChannel(true);
        // The prefix is the protocol id set above, joined to the port.
        service.setExport("motan:" + ORG_PORT);
        service.export();
    }

    @BeforeEach
    void clean() {
        taskTodoRepository.deleteAll();
        todoMappingRepository.deleteAll();
        jdbcTemplate4Tenant.update("DELETE FROM FF_ERRORLOG");
        jdbcTemplate4Tenant.update("DELETE FROM ACT_RU_TASK");
        jdbcTemplate4Public.update("DELETE FROM rs_common_tenant");
        // Reset because the thread-local outlives a test that ran on the same thread.
        Y9LoginPersonHolder.setDeptId(null);
    }

    /**
     * An email todo (so no notices) sent minutesAgo minutes ago, saved through the service; its app name is
     * appCNName + "App", its system name systemCNName + "Sys".
     */
    protected boolean save(String taskId, String receiverId, String appCNName, String systemCNName,
        int minutesAgo) {
        // Goes through the service rather than the repository, so the service's saving logic
        // applies; returns its result.
        return taskTodoService.saveTodoTask(todo(taskId, receiverId, appCNName, systemCNName, minutesAgo));
    }

    protected static TaskTodo todo(String taskId, String receiverId, String appCNName, String systemCNName,
        int minutesAgo) {
        TaskTodo todo = new TaskTodo();
        todo.setTaskId(taskId);
        todo.setReceiverId(receiverId);
        // d1 is the one department the organisation fixture knows.
        todo.setReceiverDepartmentId("d1");
        todo.setAppCNName(appCNName);
        todo.setAppName(appCNName + "App");
        todo.setSystemCNName(systemCNName);
        todo.setSystemName(systemCNName + "Sys");
        todo.setTitle("title " + taskId);
        todo.setProcessInstanceId("p-" + taskId);
        todo.setUrl("/todo?taskId=" + taskId + "&itemId=i1");
        // The L suffix keeps the product in long: minutesAgo 40000 gives 2,400,000,000 ms, which
        // would overflow an int; 60 gives one hour ago.
        todo.setSendTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        todo.setEmailAble(true);
        return todo;
    }

    protected void mapping(String id, String appCNName, String iconData, String iconUrl, int tabIndex) {
        TodoMapping mapping = new TodoMapping();
        mapping.setId(id);
        mapping.setAppCNName(appCNName);
        // The alias is the app name plus 别名, so 公文 becomes 公文别名.
        mapping.setAppAliasName(appCNName + "别名");
        mapping.setIconData(iconData);
        mapping.setIconUrl(iconUrl);
        mapping.setTabIndex(tabIndex);
        todoMappingRepository.save(mapping);
    }

    protected int errorLogRows(String errorFlag) {
        // Counts error-log rows for one ERRORFLAG value; count(*) always returns a row, so the
        // result is never null.
        return jdbcTemplate4Tenant.queryForObject("SELECT count(*) FROM FF_ERRORLOG WHERE ERRORFLAG = ?",
            Integer.class, errorFlag);
    }
}
