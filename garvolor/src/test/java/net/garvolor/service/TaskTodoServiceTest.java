package net.garvolor.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.garvolor.TodoTestSupport;
import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.pojo.Y9Page;
import net.garvolor.util.IMUtil;
import net.garvolor.y9.Y9LoginPersonHolder;
import net.garvolor.y9public.entity.Y9FileStore;
import net.garvolor.y9public.repository.Y9FileStoreRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.DigestUtils;

class TaskTodoServiceTest extends TodoTestSupport {

    @Autowired
    private Y9FileStoreRepository y9FileStoreRepository;

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> result) {
        return (List<Map<String, Object>>)result.get("rows");
    }

    /**
     * Keeps row order and gives null for a row without the key, so list assertions check values
     * and order together.
     */
    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        return rows.stream().map(row -> row.get(key)).collect(Collectors.toList());
    }

    /**
     * getSortList puts TaskTodo entities under "rows", not maps, so rows() would fail with
     * ClassCastException once such a row is used as a map.
     */
    @SuppressWarnings("unchecked")
    private static List<String> sortedTaskIds(Map<String, Object> result) {
        return ((List<TaskTodo>)result.get("rows")).stream().map(TaskTodo::getTaskId).collect(Collectors.toList());
    }

    private String id(String taskId) {
        return taskTodoRepository.findByTaskId(taskId).getId();
    }

    @Test
    void saveGivesTheNextTabIndexUnpinned() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "公文", "OA", 0);
        TaskTodo second = taskTodoService.getTodoTaskByTaskIdAndReceiverId("t2", "u1");
        assertEquals(1, second.getTabIndex());
        assertEquals(0, second.getZhiDingIndex());
        assertFalse(second.isDeleteFlag());
    }

    @Test
    void saveSendsTheImAndRobotNoticesButNotForEmails() throws Exception {
        Y9LoginPersonHolder.setTenantId("tenant1");
        TaskTodo todo = todo("t1", "u1", "公文", "OA", 0);
        todo.setSenderName("李四");
        todo.setEmailAble(false);
        RECEIVED.clear();
        assertTrue(taskTodoService.saveTodoTask(todo));

        // The IM body is the form field payload= followed by JSON, so the prefix is cut before
        // parsing; receiver u1 must reach channel @zhangsan under the sender's name.
        Map<?, ?> payload = new ObjectMapper().readValue(RECEIVED.get("/im").substring("payload=".length()), Map.class);
        assertEquals("@zhangsan", payload.get("channel"));
        assertEquals("李四", payload.get("username"));
        assertThat(RECEIVED.get("/robot")).startsWith("toId=u1&").contains("title t1");
        // The token must be the MD5 hex of the two fixed strings followed by the timestamp that
        // the same robot request carried.
        String signed = "todo-robot" + "todo-secret" + RECEIVED.get("/robot:timestamp");
        assertEquals(DigestUtils.md5DigestAsHex(signed.getBytes()), RECEIVED.get("/robot:token"));
        assertEquals("tenant1", RECEIVED.get("/robot:auth-tenantid"));

        RECEIVED.clear();
        // A save through the helper must send no request at all, the case the test name ties to
        // email items.
        save("t2", "u1", "公文", "OA", 0);
        assertTrue(RECEIVED.isEmpty());
        imAnswer = "error";
        assertEquals(0, IMUtil.sendMassageToIM("待办提醒", "zhangsan", "text"));
        imAnswer = "ok";
        // A quote and a newline must come through the JSON payload unchanged, so they have to be
        // escaped when it is built.
        assertEquals(1, IMUtil.sendMassageToIM("待办提醒", "zhangsan", "a \"b\"\nc"));
        payload = new ObjectMapper().readValue(RECEIVED.get("/im").substring("payload=".length()), Map.class);
        assertEquals("a \"b\"\nc", payload.get("text"));
    }

    @Test
    void lookups() {
        save("t1", "u1", "公文", "OA", 0);
        assertEquals("title t1", taskTodoService.findOne(id("t1")).getTitle());
        assertEquals("", taskTodoService.findByTaskIdAndReceiverId("t1", "u1").getReceiverName());
        assertEquals("u1", taskTodoService.findByTaskIdAndReceiverId("t1", "u1").getReceiverId());
        assertNull(taskTodoService.findByTaskIdAndReceiverId("t1", "u2").getId());
    }

    @Test
    void countsLeaveOutHandledTodos() {
        // After t3 is handled, u1's open items are t1 (公文, OA) and t2 (会议, OA), giving the counts
        // 2, 1, 2 and 1 below; t4 belongs to u2.
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "会议", "OA", 0);
        save("t3", "u1", "公文", "HR", 0);
        save("t4", "u2", "公文", "OA", 0);
        taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t3", "u1", false);
        assertEquals(2, taskTodoService.getCountByReceiverId("u1"));
        assertEquals(1, taskTodoService.getCountByAppCNNameAndPersonId("公文", "u1"));
        assertEquals(2, taskTodoService.getCountBySystemCNNameAndPersonId("OA", "u1"));
        assertEquals(1, taskTodoService.getCountByReceiverIdAndItemId("u1", "会议App"));
    }

    @Test
    void treesCountPerAppAndFollowTheDepartment() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "会议", "OA", 0);
        TaskTodo other = taskTodoRepository.findByTaskId("t2");
        other.setReceiverDepartmentId("d2");
        taskTodoRepository.save(other);
        save("t3", "u1", "公文", "OA", 0);
        taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t3", "u1", false);

        // Before a department is set, the first node totals u1's two open items and one node per
        // app follows; the handled t3 counts nowhere.
        assertThat(column(taskTodoService.getTodoListTree("u1"), "text")).startsWith("全部待办(2)")
            .containsExactlyInAnyOrder("全部待办(2)", "公文(1)", "会议(1)");
        // With login department d2 the total still reads 2, but only the app whose item moved to
        // d2 keeps a node.
        Y9LoginPersonHolder.setDeptId("d2");
        assertEquals(List.of("全部待办(2)", "会议(1)"), column(taskTodoService.getTodoListTree("u1"), "text"));
        assertEquals(List.of("待办件(2)", "已处理件(1)"), column(taskTodoService.getTodoList("u1"), "text"));
    }

    @Test
    void appTreeTakesTheIconFromTheMappingOrItsFile() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "会议", "OA", 0);
        save("t3", "u1", "会议", "OA", 0);
        Y9FileStore file = new Y9FileStore();
        file.setId("f1");
        file.setUrl("/files/meeting.png");
        y9FileStoreRepository.save(file);
        // mapping(id, CN name, inline icon data, icon file id, order): 公文 has inline data and no
        // file, 会议 has empty data and file f1.
        mapping("m1", "公文", "aWNvbg==", null, 1);
        mapping("m2", "会议", "", "f1", 2);

        // toMap throws IllegalStateException on a repeated key, so every node, the 全部待办 total
        // included, must carry a distinct appCNName.
        Map<Object, Map<String, Object>> tree = taskTodoService.getTodoAppCnNameTree("u1").stream()
            .collect(Collectors.toMap(node -> node.get("appCNName"), node -> node));
        assertEquals("全部待办(3)", tree.get("全部待办").get("text"));
        assertEquals("会议(2)", tree.get("会议").get("text"));
        // Empty inline data makes the icon the stored file's URL; inline data comes back with the
        // data:image/png;base64, prefix added.
        assertEquals("/files/meeting.png", tree.get("会议").get("iconData"));
        assertEquals("data:image/png;base64,aWNvbg==", tree.get("公文").get("iconData"));
        assertEquals("公文别名", tree.get("公文").get("appAliasName"));
    }

    @Test
    void listsAreNewestFirstAndPaged() {
        // A larger last argument sorts as older: u1's items list newest first as t2 (1), t3 (2),
        // t1 (3); t4 belongs to u2.
        save("t1", "u1", "公文", "OA", 3);
        save("t2", "u1", "会议", "OA", 1);
        save("t3", "u1", "公文", "HR", 2);
        save("t4", "u2", "公文", "OA", 0);
        mapping("m1", "公文", "aWNvbg==", null, 1);

        // Page 1 of 2 rows: 3 matching items give total 3, 2 pages (as a Double, hence 2.0) and
        // rows t2, t3.
        Map<String, Object> page = taskTodoService.getTodoListByReceiverId(1, 2, "u1");
        assertEquals(3L, page.get("total"));
        assertEquals(2.0, page.get("totalpages"));
        assertEquals(List.of("title t2", "title t3"), column(rows(page), "title"));
        assertEquals("公文别名", rows(page).get(1).get("appAliasName"));
        assertEquals("data:image/png;base64,aWNvbg==", rows(page).get(1).get("iconData"));
        // Only 公文 has a mapping, so the t3 row gets its alias and icon, and appImgUrl is an empty
        // string.
        assertEquals("", rows(page).get(1).get("appImgUrl"));
        assertEquals(List.of("t2", "t3", "t1"),
            column(rows(taskTodoService.getAllTodoByReceiverId("u1")), "taskId"));
        // App names are queried as 公文App and system names as OASys, matching the helper's 公文 and
        // OA items; by system, page 2 at one row per page holds t1, the older of t2 and t1.
        assertEquals(2, taskTodoService.getTodoTaskListByAppNameAndReceiverId("公文App", "u1").size());
        assertEquals(List.of("title t3", "title t1"),
            column(rows(taskTodoService.getTodoTaskByAppNameAndUserId("公文App", "u1", 1, 10)), "title"));
        assertEquals(List.of("title t1"),
            column(rows(taskTodoService.getTodoTaskBySystemNameAndUserId("OASys", "u1", 2, 1)), "title"));
    }

    @Test
    void searchesFilterByNamesTitleAndDays() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "公文", "OA", 3 * 24 * 60);
        save("t3", "u1", "会议", "OA", 0);
        save("t4", "u1", "公文", "HR", 0);
        mapping("m1", "公文", "aWNvbg==", null, 1);
        String today = LocalDate.now().toString();

        // Arguments are receiver, system, app, title text, date range, page and rows; only t1 is
        // OA, 公文, has t in its title and is dated today.
        Map<String, Object> found = taskTodoService.findTodoList("u1", "OA", "公文", "t", today, today, 1, 10);
        assertEquals(List.of("title t1"), column(rows(found), "title"));
        assertEquals(2L, taskTodoService.findTodoList("u1", "OA", "公文", "", "", "", 1, 10).get("total"));
        assertEquals(List.of("title t4"),
            column(rows(taskTodoService.findTodoList("u1", null, null, "t4", null, null, 1, 10)), "title"));
        Map<String, Object> withImg = taskTodoService.findTodoListWithAppImg("u1", "", "", "", null, null, 2, 3);
        // Page 2 of 3 rows over four items holds one row, numbered (2 - 1) * 3 + 1 = 4, and it is
        // a 公文 item with the mapped icon.
        assertEquals(List.of(4), column(rows(withImg), "serialNumber"));
        assertEquals("data:image/png;base64,aWNvbg==", rows(withImg).get(0).get("iconData"));
        Y9Page<Map<String, Object>> y9Page = taskTodoService.findTodoListWithImg("u1", "OA", "", "", "", "", 1, 2);
        assertEquals(200L, y9Page.getCode());
        assertEquals(3, y9Page.getTotal());
        assertEquals(2, y9Page.getTotalPages());
    }

    @Test
    void pinningPutsTheNewestPinFirst() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "公文", "OA", 0);
        save("t3", "u1", "公文", "OA", 0);
        assertEquals(true, taskTodoService.zhiding(id("t1"), "u1").get("success"));
        taskTodoService.zhiding(id("t2"), "u1");
        // The zhiding list holds pinned items in ascending index; the second pin got -2, so the
        // newer pin comes first.
        assertEquals(List.of("t2", "t1"), sortedTaskIds(taskTodoService.getSortList("zhiding", "u1")));
        assertEquals(-2, taskTodoService.findOne(id("t2")).getZhiDingIndex());

        taskTodoService.quxiaozhiding(id("t2"));
        assertEquals(List.of("t1"), sortedTaskIds(taskTodoService.getSortList("zhiding", "u1")));
        // saveSort takes "documentId:value" pairs joined by ";" and writes each value into the
        // named field: t2 gets 5, t3 gets 4.
        taskTodoService.saveSort(id("t2") + ":5;" + id("t3") + ":4", "tabIndex");
        // Ascending tabIndex puts t3 (4) before t2 (5); t1, still pinned, is not listed.
        assertEquals(List.of("t3", "t2"), sortedTaskIds(taskTodoService.getSortList("tabIndex", "u1")));
        assertEquals(false, taskTodoService.saveSort("missing:1", "zhiding").get("success"));
    }

    @Test
    void shujiOrQuzhangListTakesThePersonsDepartmentPinnedFirst() {
        save("t1", "u1", "公文", "OA", 2);
        save("t2", "u1", "公文", "OA", 1);
        save("t3", "u1", "公文", "OA", 0);
        TaskTodo otherDept = taskTodoRepository.findByTaskId("t3");
        otherDept.setReceiverDepartmentId("d2");
        taskTodoRepository.save(otherDept);
        taskTodoService.zhiding(id("t1"), "u1");

        // Status 0 lists open items of the person's department, so t3 in d2 is left out, and the
        // pinned t1 precedes the newer t2.
        assertEquals(List.of("title t1", "title t2"),
            column(rows(taskTodoService.shujiOrQuzhangList("u1", null, "0", 1, 10)), "title"));
        assertEquals(List.of("title t2"),
            column(rows(taskTodoService.shujiOrQuzhangList("u1", "t2", "0", 1, 10)), "title"));
        taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t2", "u1", false);
        assertEquals(List.of("title t2"),
            column(rows(taskTodoService.shujiOrQuzhangList("u1", "", "1", 1, 10)), "title"));
    }

    @Test
    void setAssigneeNamesBothDepartments() {
        save("t1", "u1", "公文", "OA", 0);
        taskTodoService.setIsNewTodo("t1", "0");
        // Each argument is personId:departmentId, the first becoming sender and the second
        // receiver; d1 resolves to 办公室, d9 to an empty name, and the item is marked new again.
        taskTodoService.setAssignee("t1", "u1:d1", "u2:d9");
        TaskTodo todo = taskTodoRepository.findByTaskId("t1");
        assertEquals("u2", todo.getReceiverId());
        assertEquals("d9", todo.getReceiverDepartmentId());
        assertEquals("", todo.getReceiverDepartmentName());
        assertEquals("u1", todo.getSenderId());
        assertEquals("办公室", todo.getSenderDepartmentName());
        assertEquals("1", todo.getIsNewTodo());
    }

    @Test
    void titlesAndTheNewMark() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u2", "公文", "OA", 0);
        TaskTodo handled = taskTodoRepository.findByTaskId("t2");
        // t2 is handled and gets t1's process instance id p-t1, so the process-wide rename below
        // must skip it.
        handled.setProcessInstanceId("p-t1");
        handled.setDeleteFlag(true);
        taskTodoRepository.save(handled);

        assertTrue(taskTodoService.updateTitle("t1", "第一", "u1"));
        assertFalse(taskTodoService.updateTitle("t1", "第一", "u2"));
        assertEquals("第一", taskTodoService.findOne(id("t1")).getTitle());
        taskTodoService.updateTitle("p-t1", "第二");
        assertEquals("第二", taskTodoService.findOne(id("t1")).getTitle());
        assertEquals("title t2", taskTodoService.findOne(id("t2")).getTitle());
        taskTodoService.setIsNewTodo("t1", "0");
        assertEquals("0", taskTodoService.findOne(id("t1")).getIsNewTodo());
    }

    @Test
    void softDeletesAreRestoredOrPurged() {
        save("t1", "u1", "公文", "OA", 0);
        save("t1", "u2", "公文", "OA", 0);
        save("t2", "u1", "公文", "OA", 0);
        // t1 is held by u1 and u2: deleting by task id handles both, leaving u1 only t2, and
        // recovery reopens both.
        assertTrue(taskTodoService.deleteTodoTaskBytaskId("t1"));
        assertEquals(1, taskTodoService.getCountByReceiverId("u1"));
        assertTrue(taskTodoService.recoveryTodoTaskBytaskId("t1"));
        assertEquals(1, taskTodoService.getCountByReceiverId("u2"));

        // false handles the item but keeps it, true removes it, and a task id with no item still
        // returns true; u1's handled t1 and t2 remain.
        assertTrue(taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t1", "u1", false));
        assertTrue(taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t1", "u2", true));
        assertTrue(taskTodoService.deleteTodoTaskBytaskIdAndReceiverId("t9", "u2", true));
        assertEquals(2, taskTodoRepository.count());
        taskTodoService.deleteTodoTask();
        assertEquals(List.of("t2"), column(rows(taskTodoService.getAllTodoByReceiverId("u1")), "taskId"));
        assertEquals(1, taskTodoRepository.count());
    }

    @Test
    void hardDeletes() {
        save("t1", "u1", "公文", "OA", 0);
        save("t2", "u1", "公文", "OA", 0);
        save("t3", "u1", "公文", "OA", 0);
        save("t4", "u1", "公文", "OA", 0);
        assertTrue(taskTodoService.deleteTodoTask("t1"));
        assertTrue(taskTodoService.deleteByProcessInstanceId("p-t2"));
        // A running engine task row with id t3 in the tenant database keeps t3; t4 has no such row
        // and is removed, with no error logged.
        jdbcTemplate4Tenant.update("INSERT INTO ACT_RU_TASK (ID_) VALUES (?)", "t3");
        taskTodoService.deleteByProcessInstanceId4New("t3", "p-t3");
        taskTodoService.deleteByProcessInstanceId4New("t4", "p-t4");
        assertEquals(List.of("t3"), column(rows(taskTodoService.getAllTodoByReceiverId("u1")), "taskId"));
        assertEquals(0, errorLogRows("deleteTodoTask4Mongo"));
    }

    @Test
    void failingSaveOrDeleteIsLoggedAndReportsFalse() {
        TaskTodo broken = new TaskTodo();
        broken.setTaskId("t0");
        broken.setReceiverId("u1");
        // A bare item stored straight through the repository for u1 makes the next save for u1
        // fail, returning false and logging one error row.
        taskTodoRepository.save(broken);
        assertFalse(save("t1", "u1", "公文", "OA", 0));
        assertEquals(1, errorLogRows("saveTodoTask2Mongo"));

        save("t1", "u2", "公文", "OA", 0);
        save("t1", "u3", "公文", "OA", 0);
        // With t1 saved for u2 and u3, deleting task id t1 fails, returning false and logging
        // once.
        assertFalse(taskTodoService.deleteTodoTask("t1"));
        assertEquals(1, errorLogRows("deleteTodoTask4Mongo"));
    }
}
