package net.garvolor.repository.mongo;

import java.util.Date;
import java.util.List;

import net.garvolor.entity.mongo.TaskTodo;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface TaskTodoRepository extends MongoRepository<TaskTodo, String>, TaskTodoRepositoryCustom {

    TaskTodo findTopByReceiverIdOrderByTabIndexDesc(String receiverId);

    /**
     * Lowest zhiDingIndex first; in MongoDB ordering a missing or null value sorts below any
     * number.
     */
    TaskTodo findTopByReceiverIdOrderByZhiDingIndexAsc(String receiverId);

    TaskTodo findByTaskId(String taskId);

    TaskTodo findByTaskIdAndReceiverId(String taskId, String receiverId);

    List<TaskTodo> getByTaskId(String taskId);

    long countByReceiverIdAndDeleteFlag(String receiverId, boolean deleteFlag);

    long countByReceiverIdAndAppCNNameAndDeleteFlag(String receiverId, String appCNName, boolean deleteFlag);

    long countByReceiverIdAndSystemCNNameAndDeleteFlag(String receiverId, String systemCNName, boolean deleteFlag);

    long countByReceiverIdAndAppNameAndDeleteFlag(String receiverId, String appName, boolean deleteFlag);

    List<TaskTodo> findByReceiverIdAndAppNameAndDeleteFlag(String receiverId, String appName, boolean deleteFlag);

    List<TaskTodo> findByReceiverIdAndDeleteFlagOrderBySendTimeDesc(String receiverId, boolean deleteFlag);

    Page<TaskTodo> findByReceiverIdAndDeleteFlagOrderBySendTimeDesc(String receiverId, boolean deleteFlag,
        Pageable pageable);

    Page<TaskTodo> findByReceiverIdAndAppNameAndDeleteFlagOrderBySendTimeDesc(String receiverId, String appName,
        boolean deleteFlag, Pageable pageable);

    Page<TaskTodo> findByReceiverIdAndSystemNameAndDeleteFlagOrderBySendTimeDesc(String receiverId, String systemName,
        boolean deleteFlag, Pageable pageable);

    List<TaskTodo> findByProcessInstanceIdAndDeleteFlag(String processInstanceId, boolean deleteFlag);

    List<TaskTodo> findByReceiverIdAndZhiDingIndexLessThanAndDeleteFlagOrderByZhiDingIndexAsc(String receiverId,
        Integer zhiDingIndex, boolean deleteFlag);

    /**
     * No order in the name; the caller's Sort decides it.
     */
    List<TaskTodo> findByReceiverIdAndZhiDingIndexGreaterThanAndDeleteFlag(String receiverId, Integer zhiDingIndex,
        boolean deleteFlag, Sort sort);

    /**
     * Matches sendTime strictly after the given instant.
     */
    List<TaskTodo> findByDeleteFlagAndSendTimeAfter(boolean deleteFlag, Date sendTime);

    void deleteByDeleteFlagIsTrue();
}
