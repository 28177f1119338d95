package net.garvolor.util;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.model.todo.TodoTask;

/**
 * @title ModelConvertUtil
 *
 *        description 待办实体转移转换
 */
public class ModelConvertUtil {

    public static TodoTask TaskTodo2TodoTask(TaskTodo taskTodo) {
        TodoTask t = new TodoTask();
        if (null == taskTodo) {
            return t;
        }
        t.setId(taskTodo.getId());
        // Each null string becomes "", so consumers of these fields see "" instead of null, e.g. a
        // missing tenantId turns into "".
        t.setTenantId(taskTodo.getTenantId() == null ? "" : taskTodo.getTenantId());
        t.setAppCNName(taskTodo.getAppCNName() == null ? "" : taskTodo.getAppCNName());
        t.setAppName(taskTodo.getAppName() == null ? "" : taskTodo.getAppName());
        t.setBussinessId(taskTodo.getBussinessId() == null ? "" : taskTodo.getBussinessId());
        t.setContent(taskTodo.getContent() == null ? "" : taskTodo.getContent());
        t.setEmailAble(taskTodo.isEmailAble());
        t.setEmergency(taskTodo.getEmergency());
        t.setMobileAble(taskTodo.isMobileAble());
        t.setReceiverDepartmentId(
            taskTodo.getReceiverDepartmentId() == null ? "" : taskTodo.getReceiverDepartmentId());
        t.setReceiverDepartmentName(
            taskTodo.getReceiverDepartmentName() == null ? "" : taskTodo.getReceiverDepartmentName());
        t.setReceiverId(taskTodo.getReceiverId() == null ? "" : taskTodo.getReceiverId());
        t.setReceiverName(taskTodo.getReceiverName() == null ? "" : taskTodo.getReceiverName());
        t.setSenderDepartmentId(taskTodo.getSenderDepartmentId() == null ? "" : taskTodo.getSenderDepartmentId());
        t.setSenderDepartmentName(taskTodo.getSenderDepartmentName() == null ? "" : taskTodo.getSenderDepartmentName());
        t.setSenderId(taskTodo.getSenderId() == null ? "" : taskTodo.getSenderId());
        t.setSenderName(taskTodo.getSenderName() == null ? "" : taskTodo.getSenderName());
        t.setSendTime(taskTodo.getSendTime());
        t.setSystemCNName(taskTodo.getSystemCNName() == null ? "" : taskTodo.getSystemCNName());
        t.setSystemName(taskTodo.getSystemName() == null ? "" : taskTodo.getSystemName());
        // From here on, taskId, title, url, processInstanceId and isNewTodo are copied unchanged
        // and can still be null, as can id, sendTime and emergency above.
        t.setTaskId(taskTodo.getTaskId());
        t.setTitle(taskTodo.getTitle());
        t.setUrl(taskTodo.getUrl());
        t.setProcessInstanceId(taskTodo.getProcessInstanceId());
        t.setIsNewTodo(taskTodo.getIsNewTodo());
        return t;
    }
}
