package net.garvolor;

import java.net.InetSocketAddress;
import java.util.Date;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.repository.mongo.TaskTodoRepository;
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
 * One Spring context for all tests: in-memory H2 and an in-process MongoDB on a free port.
 */
@SpringBootTest(properties = {"y9.datasource.public.url=jdbc:h2:mem:public;DB_CLOSE_DELAY=-1",
    "y9.datasource.tenant.url=jdbc:h2:mem:tenant;DB_CLOSE_DELAY=-1"})
public abstract class TodoTestSupport {

    static final InetSocketAddress MONGO = new MongoServer(new MemoryBackend()).bind();

    @Autowired
    protected TaskTodoService taskTodoService;

    @Autowired
    protected TaskTodoRepository taskTodoRepository;

    @Autowired
    protected TodoMappingRepository todoMappingRepository;

    @Autowired
    @Qualifier("jdbcTemplate4Tenant")
    protected JdbcTemplate jdbcTemplate4Tenant;

    @Autowired
    @Qualifier("jdbcTemplate4Public")
    protected JdbcTemplate jdbcTemplate4Public;

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("spring.data.mongodb.uri", () -> "mongodb://localhost:" + MONGO.getPort() + "/todo");
    }

    @BeforeEach
    void clean() {
        taskTodoRepository.deleteAll();
        todoMappingRepository.deleteAll();
        jdbcTemplate4Tenant.update("DELETE FROM FF_ERRORLOG");
        jdbcTemplate4Tenant.update("DELETE FROM ACT_RU_TASK");
        jdbcTemplate4Public.update("DELETE FROM rs_common_tenant");
        Y9LoginPersonHolder.setDeptId(null);
    }

    /**
     * A todo sent minutesAgo minutes ago, saved through the service; its app name is appCNName + "App",
     * its system name systemCNName + "Sys".
     */
    protected boolean save(String taskId, String receiverId, String appCNName, String systemCNName,
        int minutesAgo) {
        TaskTodo todo = new TaskTodo();
        todo.setTaskId(taskId);
        todo.setReceiverId(receiverId);
        todo.setAppCNName(appCNName);
        todo.setAppName(appCNName + "App");
        todo.setSystemCNName(systemCNName);
        todo.setSystemName(systemCNName + "Sys");
        todo.setTitle("title " + taskId);
        todo.setProcessInstanceId("p-" + taskId);
        todo.setUrl("/todo?taskId=" + taskId + "&itemId=i1");
        todo.setSendTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        todo.setEmailAble(true);
        return taskTodoService.saveTodoTask(todo);
    }

    protected void mapping(String id, String appCNName, String iconData, String iconUrl, int tabIndex) {
        TodoMapping mapping = new TodoMapping();
        mapping.setId(id);
        mapping.setAppCNName(appCNName);
        mapping.setAppAliasName(appCNName + "别名");
        mapping.setIconData(iconData);
        mapping.setIconUrl(iconUrl);
        mapping.setTabIndex(tabIndex);
        todoMappingRepository.save(mapping);
    }

    protected int errorLogRows(String errorFlag) {
        return jdbcTemplate4Tenant.queryForObject("SELECT count(*) FROM FF_ERRORLOG WHERE ERRORFLAG = ?",
            Integer.class, errorFlag);
    }
}
