package net.garvolor.entity.mongo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 统一待办事项
 */
@Data
@Document
public class TaskTodo implements Serializable {

    private static final long serialVersionUID = -3185416547262473829L;

    @Id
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

    private String urgency;

    private String docNumber;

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

    /*
     * "1" 为新待办
     */
    private String isNewTodo;

    /**
     * tabIndex and zhiDingIndex are Integer, so a document may lack them; repository lookups pick
     * a receiver's highest tabIndex and lowest zhiDingIndex.
     */
    private Integer tabIndex;

    private Integer zhiDingIndex;

    private boolean deleteFlag;
}
