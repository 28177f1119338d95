/*
 * Queries that need hand-written MongoDB code: distinct values, a grouped count and filtered
 * paging, implemented with MongoTemplate in TaskTodoRepositoryCustomImpl.
 */
package net.garvolor.repository.mongo;

import java.util.List;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.pojo.TodoAggregation;

import org.springframework.data.domain.Page;

/**
 * 接收人未删除的待办，部门id不为空时只取该部门的；页码从1开始
 */
public interface TaskTodoRepositoryCustom {

    List<String> getTodoListTree(String receiverId, String deptId);

    /**
     * Distinct appCNName values within one systemCNName.
     */
    List<String> getMenusBySystemCNName(String systemCNName, String receiverId, String deptId);

    List<TodoAggregation> getAppCNNameTree(String receiverId, String deptId);

    /**
     * 多条件查询待办，时间格式 yyyy-MM-dd，按发送时间倒序
     */
    Page<TaskTodo> findTodoList(String receiverId, String systemName, String appName, String title, String startTime,
        String endTime, int page, int rows);

    /**
     * deleteFlag 为 "1" 时查已处理件，否则查待办件；置顶的在前，再按排序号、发送时间倒序
     */
    Page<TaskTodo> serchShujiOrQuzhangList(String receiverId, String parentId, String title, String deleteFlag,
        int page, int rows);
}
