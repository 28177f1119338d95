package net.garvolor.service;

import java.util.List;
import java.util.Map;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.model.todo.TodoTask;
import net.garvolor.pojo.Y9Page;

public interface TaskTodoService {

    boolean saveTodoTask(TaskTodo task);

    /**
     * Returns whether removal by task id succeeded.
     */
    boolean deleteTodoTask(String taskId);

    /**
     * 根据taskid和receiverId查询事项
     * 
     * @param taskId taskID uuid
     * @param receiverId 接收人ID uuid
     * @return task 事项
     */
    TaskTodo getTodoTaskByTaskIdAndReceiverId(String taskId, String receiverId);

    /**
     * 根据taskId mongo的_id uuid
     * 
     * @param taskId taskID uuid
     * @param receiverId 接收人ID uuid
     * @param deleteFlag 是否删除
     * @return boolean
     */
    boolean deleteTodoTaskBytaskIdAndReceiverId(String taskId, String receiverId, boolean deleteFlag);

    /**
     * Soft-deletes every receiver's copy of the task, unlike deleteTodoTask(String), which removes one.
     */
    boolean deleteTodoTaskBytaskId(String taskId);

    int getCountBySystemCNNameAndPersonId(String systemCNName, String receiverId);

    int getCountByAppCNNameAndPersonId(String appCNName, String receiverId);

    int getCountByReceiverId(String receiverId);

    List<Map<String, Object>> getTodoListTree(String receiverId);

    List<Map<String, Object>> getTodoAppCnNameTree(String receiverId);

    List<TaskTodo> getTodoTaskListByAppNameAndReceiverId(String appName, String receiverId);

    Map<String, Object> getTodoListByReceiverId(int page, int rows, String receiverId);

    Map<String, Object> getAllTodoByReceiverId(String receiverId);

    boolean updateTitle(String taskId, String title, String receiverId);


    /**
     * 多条件查询待办
     *
     * @return
     */
    Map<String, Object> findTodoList(String receiverId, String systemName, String appName, String title,
        String startTime, String endTime, int page, int rows);


    TodoTask findByTaskIdAndReceiverId(String taskId, String receiverId);

    /**
     * 待办id
     * 
     * @return
     */
    TaskTodo findOne(String id);

    /**
     * 根据应用中文名称和用户ID获取待办
     * 
     * @param appName
     * @param userId
     * @param page
     * @param rows
     * @return
     */
    Map<String, Object> getTodoTaskByAppNameAndUserId(String appName, String userId, int page, int rows);

    /**
     * 根据系统名称和用户ID获取待办
     * 
     * @param systemName
     * @param userId
     * @param page
     * @param rows
     * @return
     */
    Map<String, Object> getTodoTaskBySystemNameAndUserId(String systemName, String userId, int page, int rows);

    /**
     * Takes no arguments, so it works without any task or receiver filter.
     */
    void deleteTodoTask();

    boolean recoveryTodoTaskBytaskId(String taskId);

    boolean deleteByProcessInstanceId(String processInstanceId);

    List<Map<String, Object>> getTodoList(String receiverId);

    Map<String, Object> shujiOrQuzhangList(String receiverId, String title, String deleteFlag, int page, int rows);

    Map<String, Object> zhiding(String taskId, String receiverId);

    Map<String, Object> quxiaozhiding(String taskId);

    Map<String, Object> getSortList(String type, String receiverId);

    Map<String, Object> saveSort(String ids, String type);

    void setIsNewTodo(String taskId, String newtodoStr);

    int getCountByReceiverIdAndItemId(String receiverId, String itemId);

    void setAssignee(String taskId, String receiverId, String assignee);

    Map<String, Object> findTodoListWithAppImg(String receiverId, String systemName, String appName, String title,
        String startTime, String endTime, int page, int rows);

    /**
     * Same filters as findTodoListWithAppImg, but the result is a Y9Page instead of a plain map.
     */
    Y9Page<Map<String, Object>> findTodoListWithImg(String receiverId, String systemName, String appName, String title,
        String startTime, String endTime, int page, int rows);

    /**
     * Unlike updateTitle(taskId, title, receiverId), this renames every live to-do of the process
     * and returns nothing.
     */
    void updateTitle(String processInstanceId, String newTitle);

    /**
     * Removes the process's live to-dos whose workflow task has ended; taskId is not used.
     */
    void deleteByProcessInstanceId4New(String taskId, String processInstanceId);
}
