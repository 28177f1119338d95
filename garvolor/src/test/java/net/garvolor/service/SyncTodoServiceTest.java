package net.garvolor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.garvolor.TodoTestSupport;
import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.util.Y9TodoTenantUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SyncTodoServiceTest extends TodoTestSupport {

    @Autowired
    private SyncTodoService syncTodoService;

    @Test
    void nightlySyncDeletesRecentTodosWhoseTaskIsGone() {
        // One tenant row; the log assertions below expect its id and login name.
        jdbcTemplate4Public.update("INSERT INTO rs_common_tenant (id, name, loginName, tenantType) VALUES (?, ?, ?, ?)",
            "tenant1", "租户一", "tenant1Login", 1);
        // gone and running were sent an hour ago and old three days ago; only running gets an
        // ACT_RU_TASK row.
        save("gone", "u1", "公文", "OA", 60);
        save("running", "u1", "公文", "OA", 60);
        save("old", "u1", "公文", "OA", 3 * 24 * 60);
        save("noItem", "u1", "公文", "OA", 60);
        TaskTodo noItem = taskTodoRepository.findByTaskId("noItem");
        noItem.setUrl("/todo?taskId=noItem");
        taskTodoRepository.save(noItem);
        jdbcTemplate4Tenant.update("INSERT INTO ACT_RU_TASK (ID_) VALUES (?)", "running");

        syncTodoService.syncDeleteTodo();

        // Sorted so the comparison doesn't depend on MongoDB's return order; only gone is expected
        // to be removed.
        List<String> left = taskTodoRepository.findAll().stream().map(TaskTodo::getTaskId).sorted()
            .collect(Collectors.toList());
        assertEquals(List.of("noItem", "old", "running"), left);
        // queryForMap expects exactly one error-log row: the run's record, keyed by tenant id and
        // login name.
        Map<String, Object> log = jdbcTemplate4Tenant.queryForMap("SELECT * FROM FF_ERRORLOG");
        assertEquals("tenant1", log.get("PROCESSINSTANCEID"));
        assertEquals("tenant1Login", log.get("TASKID"));
        assertEquals("1", log.get("EXTENDFIELD"));
        assertEquals("syncDeleteTodo", log.get("ERRORTYPE"));
    }

    @Test
    void tenantLookups() {
        jdbcTemplate4Public.update("INSERT INTO rs_common_tenant (id, name, loginName, tenantType) VALUES (?, ?, ?, ?)",
            "tenant1", "租户一", "tenant1Login", 1);
        assertEquals("租户一", Y9TodoTenantUtil.getTenantById("tenant1").get("name"));
        // An unknown tenant id gives null rather than an exception.
        assertNull(Y9TodoTenantUtil.getTenantById("tenant2"));
        assertEquals("tenant1Login", Y9TodoTenantUtil.getTenantLoginNameByTenantId("tenant1"));
        assertNull(Y9TodoTenantUtil.getTenantLoginNameByTenantId("tenant2"));
        assertEquals(List.of("tenant1"), Y9TodoTenantUtil.getTenantIds());
    }
}
