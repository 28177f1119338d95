package net.garvolor.model.todo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Transfer form of TaskTodo. It has no urgency, docNumber, tabIndex, zhiDingIndex or deleteFlag
 * field, so those values are not carried over.
 */
@Data
public class TodoTask implements Serializable {

    private static final long serialVersionUID = 6129836574113945210L;

    private String id;

    private String tenantId;

    private String appCNName;

    private String appName;

    private String systemCNName;

    private String systemName;

    private String bussinessId;

    private String content;

    private boolean emailAble;

    private boolean mobileAble;

    private String emergency;

    private String title;

    private String url;

    private String taskId;

    private String processInstanceId;

    private String senderId;

    private String senderName;

    private String senderDepartmentId;

    private String senderDepartmentName;

    private String receiverId;

    private String receiverName;

    private String receiverDepartmentId;

    private String receiverDepartmentName;

    private Date sendTime;

    private String isNewTodo;
}
