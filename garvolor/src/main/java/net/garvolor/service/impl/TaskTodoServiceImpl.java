package net.garvolor.service.impl;

import com.weibo.api.motan.config.springsupport.annotation.MotanReferer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.model.Department;
import net.garvolor.model.Person;
import net.garvolor.model.todo.TodoTask;
import net.garvolor.pojo.TodoAggregation;
import net.garvolor.pojo.Y9Page;
import net.garvolor.repository.mongo.TaskTodoRepository;
import net.garvolor.rpc.org.DepartmentManager;
import net.garvolor.rpc.org.PersonManager;
import net.garvolor.service.TaskTodoService;
import net.garvolor.util.IMUtil;
import net.garvolor.util.ModelConvertUtil;
import net.garvolor.y9.Y9LoginPersonHolder;
import net.garvolor.y9.configuration.Y9ConfigurationProperties;
import net.garvolor.y9.json.Y9JacksonUtil;
import net.garvolor.y9.util.Y9Guid;
import net.garvolor.y9.util.Y9MessageDigest;
import net.garvolor.y9public.entity.TodoMapping;
import net.garvolor.y9public.entity.Y9FileStore;
import net.garvolor.y9public.service.TodoMappingService;
import net.garvolor.y9public.service.Y9FileStoreService;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean "taskTodoService"; apart from injected collaborators and
 * configuration strings it keeps no state, so every call works through the repository, the remote
 * managers and the JdbcTemplate.
 */
@Service("taskTodoService")
public class TaskTodoServiceImpl implements TaskTodoService {

    @Autowired
    private TaskTodoRepository taskTodoRepository;

    /**
     * Remote person lookups: saveTodoTask reads the receiver's login name as the IM channel, and
     * shujiOrQuzhangList reads a person's parentID.
     */
    @MotanReferer(basicReferer = "y9MotanBasicRefererConfig")
    private PersonManager personManager;

    /**
     * Used only by setAssignee to turn department ids into department names.
     */
    @MotanReferer(basicReferer = "y9MotanBasicRefererConfig")
    private DepartmentManager departmentManager;

    @Resource(name = "todoMappingService")
    private TodoMappingService todoMappingService;

    @Resource(name = "y9FileStoreService")
    private Y9FileStoreService y9FileStoreService;

    @Autowired
    private Y9ConfigurationProperties y9confProperties;

    /**
     * Tenant-scoped JDBC access, used for the FF_ERRORLOG rows written on failure and for the
     * ACT_RU_TASK check in deleteByProcessInstanceId4New.
     */
    @Resource(name = "jdbcTemplate4Tenant")
    private JdbcTemplate jdbcTemplate;

    /**
     * Target URL that sendRobotMessage posts every robot notice to.
     */
    @Value("${y9.app.todo.jiqirenUrl}")
    private String jiqirenUrl;

    /**
     * Sent as a request header and also hashed, together with secretKey and the timestamp, into
     * the token header.
     */
    @Value("${y9.app.todo.robotId}")
    private String robotId;

    /**
     * Never sent itself; it only enters the MD5 token, so the same value must be known to the
     * receiving endpoint for the token to match.
     */
    @Value("${y9.app.todo.secretKey}")
    private String secretKey;

    /**
     * Stores a new to-do and then sends notices. The record is saved only when both taskId and
     * receiverId are non-null, but the IM and robot notices run either way and the method returns
     * true in both cases. It returns false only when an exception reaches the outer catch, for
     * example from the repository lookup or save, or from reading the configuration.
     */
    @Override
    public boolean saveTodoTask(TaskTodo taskTodo) {
        try {
            if (null != taskTodo.getTaskId() && null != taskTodo.getReceiverId()) {
                TaskTodo lastTodo = taskTodoRepository.findTopByReceiverIdOrderByTabIndexDesc(taskTodo.getReceiverId());
                // New records go to the end of the receiver's manual order: with a current highest
                // tabIndex of 7 the new one gets 8, and a receiver with no records starts at 0.
                // zhiDingIndex 0 keeps it out of the pinned list.
                taskTodo.setTabIndex(lastTodo == null ? 0 : lastTodo.getTabIndex() + 1);
                taskTodo.setZhiDingIndex(0);
                taskTodoRepository.save(taskTodo);
            }

            // 当im开关打开且该条待办不是邮件时发送信息至IM
            boolean imSwitch = y9confProperties.getApp().getTodo().getImSwitch();
            if (imSwitch && !taskTodo.isEmailAble()) {
                // This inner try keeps an IM failure, such as a receiver the person manager cannot
                // resolve, away from the outer catch, so it neither writes an error row nor turns
                // the result false.
                try {
                    String username = taskTodo.getSenderName();
                    // The channel is the receiver's login name, looked up in the to-do's own
                    // tenant rather than the logged-in person's tenant used elsewhere in this
                    // class.
                    String channel =
                        personManager.getPersonById(taskTodo.getTenantId(), taskTodo.getReceiverId()).getLoginName();
                    // Markdown: a bold link whose label is the app name in 【】 followed by the
                    // title, pointing at the to-do's url.
                    String text = "**[您有一个新的待办提醒：【" + taskTodo.getAppCNName() + "】" + taskTodo.getTitle() + "]("
                        + taskTodo.getUrl() + ")**";
                    // The returned status is only printed; nothing depends on it.
                    int result = IMUtil.sendMassageToIM(username, channel, text);
                    System.out.println("发送待办到即时通讯结果为：" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 该条待办不是邮件时发送信息至安信机器人
            System.out.println("************************taskTodo.isEmailAble():" + taskTodo.isEmailAble());
            if (!taskTodo.isEmailAble()) {
                // sendRobotMessage catches its own exceptions, so a failed robot call never
                // changes this method's return value.
                this.sendRobotMessage(taskTodo);
            }
            return true;
        } catch (Exception e) {
            // Renders the full stack trace into a string so it can be stored in the TEXT column.
            Writer result = new StringWriter();
            PrintWriter print = new PrintWriter(result);
            e.printStackTrace(print);
            String msg = result.toString();
            // A fresh formatter per call keeps a SimpleDateFormat, which is not thread-safe, from
            // being shared between concurrent requests; CREATETIME and UPDATETIME both receive the
            // same formatted string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date());
            // ERRORTYPE and ERRORFLAG are literals in the SQL, so rows from this method can be
            // found by the flag 'saveTodoTask2Mongo'; the ID is a new GUID.
            String sql = "INSERT INTO FF_ERRORLOG (ID, PROCESSINSTANCEID, TASKID, ERRORTYPE, ERRORFLAG, TEXT, CREATETIME, UPDATETIME)  VALUES (?, ?, ?, 'taskError', 'saveTodoTask2Mongo', ?, ?, ?)";
            // String.valueOf turns a null process instance id or task id into the text "null"
            // rather than a SQL NULL.
            jdbcTemplate.update(sql, Y9Guid.genGuid(), String.valueOf(taskTodo.getProcessInstanceId()),
                String.valueOf(taskTodo.getTaskId()), msg, time, time);
            // If the error-row insert itself throws, that exception leaves the method instead of
            // the false result.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Posts one markdown notice for a to-do to the robot endpoint as form parameters and catches
     * every Exception, so callers never see a failure. The form carries toId (the receiver id),
     * parameter (JSON with name, processInstanceId and id) and msg (JSON of the form
     * {msgType:"markdown", markdown:{title, text, msgUrl}}). The headers carry robotId, timestamp,
     * token and auth-tenantId.
     */
    public void sendRobotMessage(TaskTodo taskTodo) {
        // Created before the try so that the finally block can release its connection even when
        // building or sending the request fails.
        PostMethod method = new PostMethod();
        try {
            HttpClient client = new HttpClient();
            // 10485760 is 10 × 1024 × 1024 bytes: the response-body size above which the HTTP
            // client warns about buffering the whole body.
            client.getParams().setParameter(HttpMethodParams.BUFFER_WARN_TRIGGER_LIMIT, 10485760);
            // Encodes the form parameters as UTF-8, which the Chinese text in the message body
            // needs.
            client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");

            method.setPath(jiqirenUrl);

            Map<String, Object> map = new HashMap<>();
            map.put("name", taskTodo.getAppCNName());
            map.put("processInstanceId", taskTodo.getProcessInstanceId());
            map.put("id", taskTodo.getTaskId());
            // Produces JSON such as {"name":appCNName,"processInstanceId":...,"id":taskId};
            // because the source is a HashMap, the key order is not fixed.
            String parameter = Y9JacksonUtil.writeValueAsString(map);

            Map<String, Object> map1 = new HashMap<>();
            map1.put("msgType", "markdown");
            Map<String, Object> map2 = new HashMap<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            map2.put("title", taskTodo.getTitle());
            // The text is a heading naming the app, then the title, then the send time and the
            // sender as list items. A null sendTime makes format throw; the catch below absorbs
            // it, and no request is sent.
            map2.put("text", "### 您有一个" + taskTodo.getAppCNName() + "需要处理\n " + taskTodo.getTitle() + " \n - 发送时间："
                + sdf.format(taskTodo.getSendTime()) + "\n - 发送人：" + taskTodo.getSenderName());
            map2.put("msgUrl", taskTodo.getUrl());
            map1.put("markdown", map2);
            String text = Y9JacksonUtil.writeValueAsString(map1);

            method.addParameter("toId", taskTodo.getReceiverId());
            method.addParameter("parameter", parameter);
            method.addParameter("msg", text);
            method.addRequestHeader("robotId", robotId);

            // Milliseconds since the epoch as a decimal string. The same value goes into the
            // header and into the hash, so the two always agree.
            String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());
            method.addRequestHeader("timestamp", timestamp);
            // token is the MD5 of robotId, secretKey and timestamp joined in that order with no
            // separator; for example, robotId "r", key "k" and timestamp "123" hash the string
            // "rk123".
            String token = Y9MessageDigest.MD5(robotId + secretKey + timestamp);
            method.addRequestHeader("token", token);

            // The tenant here comes from the logged-in person holder, not from the to-do, unlike
            // the IM lookup in saveTodoTask.
            method.addRequestHeader("auth-tenantId", Y9LoginPersonHolder.getTenantId());

            // Connect and read timeouts of 10 000 ms each bound how long saveTodoTask can block on
            // the robot call.
            client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
            client.getHttpConnectionManager().getParams().setSoTimeout(10000);

            System.out.println("************************安信机器人parameter:" + parameter + " text:" + text + " jiqirenUrl:"
                + jiqirenUrl + " robotId:" + robotId);

            int httpCode = client.executeMethod(method);
            System.out.println("************************安信机器人提醒结果httpCode:" + httpCode + " Y9LoginPersonHolder.getTenantId():"
                + Y9LoginPersonHolder.getTenantId() + " taskTodo.getReceiverId():" + taskTodo.getReceiverId());

            // Only a 200 response has its body read and printed; other codes are logged above and
            // otherwise ignored.
            if (httpCode == HttpStatus.SC_OK) {
                String response = method.getResponseBodyAsString();
                System.out.println("******************安信机器人response:" + response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path, including failures that happen before
            // executeMethod.
            method.releaseConnection();
        }
    }

    /**
     * Hard-deletes the single record found by taskId and returns true even when none exists.
     * processInstanceId starts as "", so an error row written before the lookup succeeds holds an
     * empty process id rather than "null".
     */
    @Override
    public boolean deleteTodoTask(String taskId) {
        String processInstanceId = "";
        try {
            TaskTodo t = taskTodoRepository.findByTaskId(taskId);
            if (null != t) {
                processInstanceId = t.getProcessInstanceId();
                taskTodoRepository.delete(t);
            }
            return true;
        } catch (Exception e) {
            Writer result = new StringWriter();
            PrintWriter print = new PrintWriter(result);
            e.printStackTrace(print);
            String msg = result.toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(new Date());
            // The flag 'deleteTodoTask4Mongo' tells these error rows apart from the ones written
            // by saveTodoTask.
            String sql = "INSERT INTO FF_ERRORLOG (ID, PROCESSINSTANCEID, TASKID, ERRORTYPE, ERRORFLAG, TEXT, CREATETIME, UPDATETIME)  VALUES (?, ?, ?, 'taskError', 'deleteTodoTask4Mongo', ?, ?, ?)";
            jdbcTemplate.update(sql, Y9Guid.genGuid(), String.valueOf(processInstanceId), String.valueOf(taskId), msg,
                time, time);
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public TaskTodo getTodoTaskByTaskIdAndReceiverId(String taskId, String receiverId) {
        return taskTodoRepository.findByTaskIdAndReceiverId(taskId, receiverId);
    }

    /**
     * deleteType true removes the record outright. false only sets deleteFlag, so
     * recoveryTodoTaskBytaskId can restore it and deleteTodoTask() can purge it later. The method
     * returns true on every path, including no match; there is no try, so a repository exception
     * propagates.
     */
    @Override
    public boolean deleteTodoTaskBytaskIdAndReceiverId(String taskId, String receiverId, boolean deleteType) {
        TaskTodo t = taskTodoRepository.findByTaskIdAndReceiverId(taskId, receiverId);
        if (null == t) {
            return true;
        } else {
            if (deleteType) {
                taskTodoRepository.delete(t);
            } else {
                t.setDeleteFlag(true);
                taskTodoRepository.save(t);
            }
            return true;
        }
    }

    /**
     * Soft-deletes every record that shares the taskId, whatever its receiver, with one save per
     * record; an empty match changes nothing and still returns true.
     */
    @Override
    public boolean deleteTodoTaskBytaskId(String taskId) {
        List<TaskTodo> list = taskTodoRepository.getByTaskId(taskId);
        for (TaskTodo t : list) {
            t.setDeleteFlag(true);
            taskTodoRepository.save(t);
        }
        return true;
    }

    /**
     * Builds a flat menu. First comes an "all" node with the receiver's non-deleted total, then
     * one node per app under each system name returned for this receiver, each labelled
     * "name(count)". For example, a total of 12 and app "A" with 5 give "全部待办(12)" and then
     * "A(5)". Every node has isParent false, and ids are fresh GUIDs, so they change on every
     * call.
     */
    @Override
    public List<Map<String, Object>> getTodoListTree(String receiverId) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            List<String> systemCNNameList =
                taskTodoRepository.getTodoListTree(receiverId, Y9LoginPersonHolder.getDeptId());
            // The total and the per-app counts take only the receiver, while the system and app
            // name lists also take the logged-in person's department id.
            long totalNum = taskTodoRepository.countByReceiverIdAndDeleteFlag(receiverId, false);
            HashMap<String, Object> allMap = new HashMap<>();
            allMap.put("id", Y9Guid.genGuid());
            allMap.put("text", "全部待办(" + totalNum + ")");
            allMap.put("appCNName", "全部待办");
            allMap.put("systemCNName", "全部待办");
            allMap.put("isParent", false);
            list.add(allMap);
            for (String systemCNName : systemCNNameList) {
                List<String> appCNNameList =
                    taskTodoRepository.getMenusBySystemCNName(systemCNName, receiverId, Y9LoginPersonHolder.getDeptId());
                for (String appCNName : appCNNameList) {
                    HashMap<String, Object> map = new HashMap<>();
                    // One count query per app node, so the number of queries grows with the number
                    // of apps shown.
                    int num = this.getCountByAppCNNameAndPersonId(appCNName, receiverId);
                    map.put("id", Y9Guid.genGuid());
                    map.put("text", appCNName + "(" + num + ")");
                    map.put("appCNName", appCNName);
                    map.put("systemCNName", systemCNName);
                    map.put("isParent", false);
                    list.add(map);
                }
            }
        } catch (Exception e) {
            // On failure, the nodes built so far are returned rather than an empty list.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Starts with the same "all" node, then adds one node per app from an aggregation that already
     * carries each app's total, so no per-app count query is needed. Each app node also gets
     * iconData and appAliasName from a matching to-do mapping.
     */
    @Override
    public List<Map<String, Object>> getTodoAppCnNameTree(String receiverId) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            long totalNum = taskTodoRepository.countByReceiverIdAndDeleteFlag(receiverId, false);
            HashMap<String, Object> allMap = new HashMap<>();
            allMap.put("id", Y9Guid.genGuid());
            allMap.put("text", "全部待办(" + totalNum + ")");
            allMap.put("appCNName", "全部待办");
            allMap.put("systemCNName", "全部待办");
            allMap.put("isParent", false);
            list.add(allMap);

            // All mappings are loaded once and scanned for each app, rather than looked up once
            // per app.
            List<TodoMapping> todoMappingList = todoMappingService.getTodoMappingAllList();

            List<TodoAggregation> appCNNameList =
                taskTodoRepository.getAppCNNameTree(receiverId, Y9LoginPersonHolder.getDeptId());
            for (TodoAggregation appCNName : appCNNameList) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", Y9Guid.genGuid());
                map.put("text", appCNName.getAppCNName() + "(" + appCNName.getTotal() + ")");
                map.put("appCNName", appCNName.getAppCNName());
                map.put("isParent", false);
                // The default "" keeps the iconData key present even when no mapping matches.
                map.put("iconData", "");

                for (TodoMapping todoMapping : todoMappingList) {
                    // Every mapping with the same appCNName is applied in turn, so when several
                    // match, the icon and alias of the last one remain.
                    if (appCNName.getAppCNName().equals(todoMapping.getAppCNName())) {
                        // Without inline icon data, iconUrl is used as a file-store id and the
                        // stored file's URL (or "" when not found) becomes the icon. With inline
                        // data a PNG data URI is built, e.g. data "AAA" gives
                        // "data:image/png;base64,AAA".
                        if (todoMapping.getIconData() == null || "".equals(todoMapping.getIconData())) {
                            Y9FileStore file = y9FileStoreService.getById(todoMapping.getIconUrl());
                            map.put("iconData", (file != null) ? file.getUrl() : "");
                        } else {
                            map.put("iconData", "data:image/png;base64," + todoMapping.getIconData());
                        }
                        map.put("appAliasName", todoMapping.getAppAliasName());
                    }
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts the receiver's non-deleted to-dos for one app name; the Long is narrowed with
     * intValue, so a count above 2147483647 would not fit.
     */
    @Override
    public int getCountByAppCNNameAndPersonId(String appCNName, String receiverId) {
        Long count = taskTodoRepository.countByReceiverIdAndAppCNNameAndDeleteFlag(receiverId, appCNName, false);
        return count.intValue();
    }

    /**
     * Same narrowing as above, counting all of the receiver's non-deleted to-dos.
     */
    @Override
    public int getCountByReceiverId(String personId) {
        Long count = taskTodoRepository.countByReceiverIdAndDeleteFlag(personId, false);
        return count.intValue();
    }

    /**
     * Counts non-deleted to-dos for the person within one system name.
     */
    @Override
    public int getCountBySystemCNNameAndPersonId(String systemCNName, String personId) {
        Long count =
            taskTodoRepository.countByReceiverIdAndSystemCNNameAndDeleteFlag(personId, systemCNName, false);
        return count.intValue();
    }

    /**
     * Matches on appName, not appCNName, and leaves out soft-deleted records.
     */
    @Override
    public List<TaskTodo> getTodoTaskListByAppNameAndReceiverId(String appName, String receiverId) {
        return taskTodoRepository.findByReceiverIdAndAppNameAndDeleteFlag(receiverId, appName, false);
    }

    /**
     * Returns one page of the receiver's non-deleted to-dos, newest sendTime first. page is
     * 1-based: 0 and 1 both give the first page, and page 3 with rows 20 gives index 2, i.e.
     * records 41–60. rows below 1 makes PageRequest.of throw, which is reported as success false.
     */
    @Override
    public Map<String, Object> getTodoListByReceiverId(int page, int rows, String receiverId) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            // sendTime is shown as a date only, in yyyy-MM-dd form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Pageable pageable = PageRequest.of(page < 1 ? 0 : page - 1, rows,
                Sort.by(Sort.Direction.DESC, "sendTime"));
            Page<TaskTodo> list =
                taskTodoRepository.findByReceiverIdAndDeleteFlagOrderBySendTimeDesc(receiverId, false, pageable);
            List<Map<String, Object>> items = new ArrayList<>();
            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("senderName", todotask.getSenderName());
                // The appName key carries the app's display name (appCNName) in this method.
                map.put("appName", todotask.getAppCNName());
                map.put("title", todotask.getTitle());
                map.put("sendTime", sdf.format(todotask.getSendTime()));
                map.put("url", todotask.getUrl());
                map.put("id", todotask.getId());
                map.put("docNumber", todotask.getDocNumber() == null ? "" : todotask.getDocNumber());
                map.put("isNewTodo", todotask.getIsNewTodo());
                map.put("urgency", todotask.getUrgency());
                // One mapping lookup per row; a row whose app has no mapping gets neither icon nor
                // alias keys.
                TodoMapping todoMapping = todoMappingService.getTodoMappingByappCNName(todotask.getAppCNName());
                if (todoMapping != null) {
                    // iconData and appImgUrl are set together only when the mapping has inline
                    // icon data; a mapping without it contributes only the alias.
                    if (todoMapping.getIconData() != null && !"".equals(todoMapping.getIconData())) {
                        map.put("iconData", "data:image/png;base64," + todoMapping.getIconData());
                        Y9FileStore file = y9FileStoreService.getById(todoMapping.getIconUrl());
                        map.put("appImgUrl", (file != null) ? file.getUrl() : "");
                    }
                    map.put("appAliasName", todoMapping.getAppAliasName());
                }
                items.add(map);
            }
            ret_map.put("success", true);
            // currpage echoes the requested value, so a request for page 0 reports 0 even though
            // the first page was served.
            ret_map.put("currpage", page);
            // Math.ceil widens the int page count to double, so totalpages is a Double (5 becomes
            // 5.0); total counts elements across all pages.
            ret_map.put("totalpages", Math.ceil(list.getTotalPages()));
            ret_map.put("total", list.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Changes the title of the one record for this task and receiver, whatever its deleteFlag;
     * returns false when there is no such record.
     */
    @Override
    public boolean updateTitle(String taskId, String title, String receiverId) {
        TaskTodo todoTask = taskTodoRepository.findByTaskIdAndReceiverId(taskId, receiverId);
        if (null != todoTask) {
            todoTask.setTitle(title);
            taskTodoRepository.save(todoTask);
            return true;
        }
        return false;
    }

    /**
     * All of the receiver's non-deleted to-dos, newest first and unpaged; sendTime stays a Date
     * object and docNumber may be null here.
     */
    @Override
    public Map<String, Object> getAllTodoByReceiverId(String receiverId) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            List<TaskTodo> list =
                taskTodoRepository.findByReceiverIdAndDeleteFlagOrderBySendTimeDesc(receiverId, false);
            List<Map<String, Object>> items = new ArrayList<>();
            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("appCNName", todotask.getAppCNName());
                map.put("appName", todotask.getAppName());
                map.put("title", todotask.getTitle());
                map.put("sendTime", todotask.getSendTime());
                map.put("url", todotask.getUrl());
                map.put("senderName", todotask.getSenderName());
                map.put("taskId", todotask.getTaskId());
                map.put("urgency", todotask.getUrgency());
                map.put("docNumber", todotask.getDocNumber());
                map.put("id", todotask.getId());
                items.add(map);
            }
            ret_map.put("success", true);
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Filtered page in which receiver, filters, page and rows go straight to the repository query,
     * which does the paging; a missing send time or any other row failure is reported as success
     * false.
     */
    @Override
    public Map<String, Object> findTodoList(String receiverId, String systemName, String appName, String title,
        String startTime, String endTime, int page, int rows) {
        Map<String, Object> ret_map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Page<TaskTodo> list =
                taskTodoRepository.findTodoList(receiverId, systemName, appName, title, startTime, endTime, page, rows);
            // serialNumber numbers rows across pages, starting at (page − 1) × rows + 1: page 2
            // with rows 10 gives 11 through 20.
            int number = (page - 1) * rows;
            List<Map<String, Object>> items = new ArrayList<>();
            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("appCNName", todotask.getAppCNName());
                map.put("systemCNName", todotask.getSystemCNName());
                map.put("title", todotask.getTitle());
                map.put("senderName", todotask.getSenderName());
                map.put("sendTime", sdf.format(todotask.getSendTime()));
                map.put("senderDepartmentName", todotask.getSenderDepartmentName());
                map.put("receiverDepartmentName", todotask.getReceiverDepartmentName());
                map.put("receiverName", todotask.getReceiverName());
                map.put("isNewTodo", todotask.getIsNewTodo());
                map.put("url", todotask.getUrl());
                map.put("docNumber", todotask.getDocNumber() == null ? "" : todotask.getDocNumber());
                map.put("id", todotask.getId());
                map.put("urgency", todotask.getUrgency());
                map.put("serialNumber", number + 1);
                number++;
                items.add(map);
            }
            ret_map.put("success", true);
            ret_map.put("currpage", page);
            ret_map.put("totalpages", Math.ceil(list.getTotalPages()));
            ret_map.put("total", list.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    @Override
    public TodoTask findByTaskIdAndReceiverId(String taskId, String receiverId) {
        return ModelConvertUtil.TaskTodo2TodoTask(taskTodoRepository.findByTaskIdAndReceiverId(taskId, receiverId));
    }

    /**
     * Returns null rather than an empty Optional when the id is unknown.
     */
    @Override
    public TaskTodo findOne(String id) {
        return taskTodoRepository.findById(id).orElse(null);
    }

    /**
     * A page of the receiver's non-deleted to-dos for one appName, with the same 1-based page
     * handling as getTodoListByReceiverId; sendTime is left unformatted.
     */
    @Override
    public Map<String, Object> getTodoTaskByAppNameAndUserId(String appName, String receiverId, int page, int rows) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            Pageable pageable = PageRequest.of(page < 1 ? 0 : page - 1, rows,
                Sort.by(Sort.Direction.DESC, "sendTime"));
            Page<TaskTodo> taskTodos = taskTodoRepository
                .findByReceiverIdAndAppNameAndDeleteFlagOrderBySendTimeDesc(receiverId, appName, false, pageable);
            List<Map<String, Object>> items = new ArrayList<>();
            for (TaskTodo todotask : taskTodos) {
                Map<String, Object> map = new HashMap<>();
                map.put("senderName", todotask.getSenderName());
                map.put("appName", todotask.getAppCNName());
                map.put("title", todotask.getTitle());
                map.put("sendTime", todotask.getSendTime());
                map.put("url", todotask.getUrl());
                map.put("id", todotask.getId());
                items.add(map);
            }
            ret_map.put("success", true);
            ret_map.put("currpage", page);
            ret_map.put("totalpages", Math.ceil(taskTodos.getTotalPages()));
            ret_map.put("total", taskTodos.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Same shape as getTodoTaskByAppNameAndUserId, filtered by system name instead of app name.
     */
    @Override
    public Map<String, Object> getTodoTaskBySystemNameAndUserId(String systemName, String receiverId, int page,
        int rows) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            Pageable pageable = PageRequest.of(page < 1 ? 0 : page - 1, rows,
                Sort.by(Sort.Direction.DESC, "sendTime"));
            Page<TaskTodo> taskTodos = taskTodoRepository
                .findByReceiverIdAndSystemNameAndDeleteFlagOrderBySendTimeDesc(receiverId, systemName, false, pageable);
            List<Map<String, Object>> items = new ArrayList<>();
            for (TaskTodo todotask : taskTodos) {
                Map<String, Object> map = new HashMap<>();
                map.put("senderName", todotask.getSenderName());
                map.put("appName", todotask.getAppCNName());
                map.put("title", todotask.getTitle());
                map.put("sendTime", todotask.getSendTime());
                map.put("url", todotask.getUrl());
                map.put("id", todotask.getId());
                items.add(map);
            }
            ret_map.put("success", true);
            ret_map.put("currpage", page);
            ret_map.put("totalpages", Math.ceil(taskTodos.getTotalPages()));
            ret_map.put("total", taskTodos.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Purges every record whose deleteFlag is true, for all receivers; failures are only printed.
     */
    @Override
    public void deleteTodoTask() {
        try {
            taskTodoRepository.deleteByDeleteFlagIsTrue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes deleteTodoTaskBytaskId by clearing the flag on every record with this taskId; returns
     * false only when an exception occurs.
     */
    @Override
    public boolean recoveryTodoTaskBytaskId(String taskId) {
        try {
            List<TaskTodo> list = taskTodoRepository.getByTaskId(taskId);
            for (TaskTodo t : list) {
                t.setDeleteFlag(false);
                taskTodoRepository.save(t);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hard-deletes the process instance's non-deleted to-dos in one call; soft-deleted ones are
     * left in place. Returns true when nothing is found.
     */
    @Override
    public boolean deleteByProcessInstanceId(String processInstanceId) {
        try {
            List<TaskTodo> list = taskTodoRepository.findByProcessInstanceIdAndDeleteFlag(processInstanceId, false);
            if (list != null && list.size() > 0) {
                taskTodoRepository.deleteAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Two-node menu: the non-deleted count labelled "待办件(n)" with deleteFlag 0, then the flagged
     * count labelled "已处理件(n)" with deleteFlag 1. The numeric flag on each node matches the count
     * it shows.
     */
    @Override
    public List<Map<String, Object>> getTodoList(String shuJiIdOrQuZhangId) {
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            long totalNum = taskTodoRepository.countByReceiverIdAndDeleteFlag(shuJiIdOrQuZhangId, false);
            HashMap<String, Object> allMap = new HashMap<>();
            allMap.put("id", Y9Guid.genGuid());
            allMap.put("text", "待办件(" + totalNum + ")");
            allMap.put("deleteFlag", 0);
            allMap.put("isParent", false);
            list.add(allMap);

            long deleteNum = taskTodoRepository.countByReceiverIdAndDeleteFlag(shuJiIdOrQuZhangId, true);
            allMap = new HashMap<>();
            allMap.put("id", Y9Guid.genGuid());
            allMap.put("text", "已处理件(" + deleteNum + ")");
            allMap.put("deleteFlag", 1);
            allMap.put("isParent", false);
            list.add(allMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns a page of to-dos for the given person. A blank or null title becomes "", so the
     * repository always receives a string. The person's parentID, looked up in the logged-in
     * tenant, and deleteFlag as given are passed along. If the person lookup yields null,
     * getParentID throws and the result is success false.
     */
    @Override
    public Map<String, Object> shujiOrQuzhangList(String shuJiIdOrQuZhangId, String title, String deleteFlag, int page,
        int rows) {
        Map<String, Object> ret_map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            title = StringUtils.isBlank(title) ? "" : title;
            Person user = personManager.getPerson(Y9LoginPersonHolder.getTenantId(), shuJiIdOrQuZhangId);
            Page<TaskTodo> todoPage = taskTodoRepository.serchShujiOrQuzhangList(shuJiIdOrQuZhangId,
                user.getParentID(), title, deleteFlag, page, rows);

            int number = (page - 1) * rows;
            List<Map<String, Object>> items = new ArrayList<>();
            // Only this page's records; the totals below come from the page object.
            List<TaskTodo> list = todoPage.getContent();

            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("appCNName", todotask.getAppCNName());
                map.put("systemCNName", todotask.getSystemCNName());
                map.put("urgency", todotask.getUrgency());
                map.put("title", todotask.getTitle());
                map.put("senderName", todotask.getSenderName());
                map.put("sendTime", sdf.format(todotask.getSendTime()));
                map.put("senderDepartmentName", todotask.getSenderDepartmentName());
                map.put("receiverDepartmentName", todotask.getReceiverDepartmentName());
                map.put("receiverName", todotask.getReceiverName());
                map.put("isNewTodo", todotask.getIsNewTodo());
                map.put("url", todotask.getUrl());
                map.put("docNumber", todotask.getDocNumber() == null ? "" : todotask.getDocNumber());
                map.put("id", todotask.getId());
                map.put("tabIndex", todotask.getTabIndex());
                map.put("zhiDingIndex", todotask.getZhiDingIndex());
                // Same cross-page numbering as findTodoList; rows also expose tabIndex and
                // zhiDingIndex, the two ordering values that zhiding and saveSort write.
                map.put("serialNumber", number + 1);
                number++;
                items.add(map);
            }

            ret_map.put("success", true);
            ret_map.put("currpage", page);
            ret_map.put("totalpages", Math.ceil(todoPage.getTotalPages()));
            ret_map.put("total", todoPage.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Pins a to-do so that it sorts ahead of the receiver's other pinned items; success false
     * covers any failure during the lookups or the save.
     */
    @Override
    public Map<String, Object> zhiding(String id, String shuJiIdOrQuZhangId) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            Integer zhiDingIndex =
                taskTodoRepository.findTopByReceiverIdOrderByZhiDingIndexAsc(shuJiIdOrQuZhangId).getZhiDingIndex();
            // A null index is read as 0, meaning nothing is pinned.
            zhiDingIndex = (zhiDingIndex == null) ? 0 : zhiDingIndex;
            TaskTodo taskTodo = taskTodoRepository.findById(id).orElse(null);
            // If the lowest index is 0 or above, nothing is pinned and the to-do gets -1;
            // otherwise it gets one below the lowest. Example: pins at -1 and -2 give a minimum of
            // -2, so the new pin gets -3 and comes first in ascending order.
            taskTodo.setZhiDingIndex(zhiDingIndex > -1 ? -1 : (zhiDingIndex - 1));
            taskTodoRepository.save(taskTodo);
            ret_map.put("success", true);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
        }
        return ret_map;
    }

    /**
     * Unpins by setting zhiDingIndex back to 0, which moves the record from the pinned list to the
     * ordinary list in getSortList; its tabIndex is kept.
     */
    @Override
    public Map<String, Object> quxiaozhiding(String id) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            TaskTodo taskTodo = taskTodoRepository.findById(id).orElse(null);
            taskTodo.setZhiDingIndex(0);
            taskTodoRepository.save(taskTodo);
            ret_map.put("success", true);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
        }
        return ret_map;
    }

    /**
     * type "zhiding" returns pinned records (zhiDingIndex below 0) in ascending order, so the
     * latest pin comes first. Any other type returns unpinned ones (zhiDingIndex above -1). Both
     * leave out deleted records, and rows holds the entities themselves, not maps.
     */
    @Override
    public Map<String, Object> getSortList(String type, String shuJiIdOrQuZhangId) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            List<TaskTodo> todoList = null;
            if (type.equals("zhiding")) {
                todoList = taskTodoRepository
                    .findByReceiverIdAndZhiDingIndexLessThanAndDeleteFlagOrderByZhiDingIndexAsc(shuJiIdOrQuZhangId, 0,
                        false);
            } else {
                List<Sort.Order> orderList = new ArrayList<>();
                // Orders apply in list order: tabIndex first, with sendTime descending breaking
                // ties, so of two records at tabIndex 3 the newer one comes first.
                Sort.Order order1 = new Sort.Order(Sort.Direction.ASC, "tabIndex");
                Sort.Order order2 = new Sort.Order(Sort.Direction.DESC, "sendTime");
                orderList.add(order1);
                orderList.add(order2);
                todoList = taskTodoRepository
                    .findByReceiverIdAndZhiDingIndexGreaterThanAndDeleteFlag(shuJiIdOrQuZhangId, -1, false,
                        Sort.by(orderList));
            }
            ret_map.put("rows", todoList);
            ret_map.put("total", todoList.size());
            ret_map.put("success", true);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
        }
        return ret_map;
    }

    /**
     * ids holds "id:index" pairs separated by ";", e.g. "a:2;b:5" sets a to 2 and b to 5. type
     * "zhiding" writes zhiDingIndex; anything else writes tabIndex. Each pair is saved on its own,
     * so when one fails (no ":", a non-numeric index, an unknown id), the pairs before it stay
     * saved and success is false.
     */
    @Override
    public Map<String, Object> saveSort(String ids, String type) {
        Map<String, Object> ret_map = new HashMap<>();
        try {
            if (type.equals("zhiding")) {
                String[] entries = ids.split(";");
                for (String entry : entries) {
                    Integer zhiDingIndex = Integer.parseInt(entry.split(":")[1]);
                    String guid = entry.split(":")[0];
                    TaskTodo taskTodo = taskTodoRepository.findById(guid).orElse(null);
                    taskTodo.setZhiDingIndex(zhiDingIndex);
                    taskTodoRepository.save(taskTodo);
                }
            } else {
                String[] entries = ids.split(";");
                for (String entry : entries) {
                    Integer tabIndex = Integer.parseInt(entry.split(":")[1]);
                    String guid = entry.split(":")[0];
                    TaskTodo taskTodo = taskTodoRepository.findById(guid).orElse(null);
                    taskTodo.setTabIndex(tabIndex);
                    taskTodoRepository.save(taskTodo);
                }
            }
            ret_map.put("success", true);
            ret_map.put("msg", "保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("msg", "保存失败");
            ret_map.put("success", false);
        }
        return ret_map;
    }

    /**
     * Sets isNewTodo on the single record found by taskId; does nothing when there is none.
     */
    @Override
    public void setIsNewTodo(String taskId, String newtodoStr) {
        TaskTodo taskTodo = taskTodoRepository.findByTaskId(taskId);
        if (taskTodo != null) {
            taskTodo.setIsNewTodo(newtodoStr);
            taskTodoRepository.save(taskTodo);
        }
    }

    @Override
    public int getCountByReceiverIdAndItemId(String userId, String itemId) {
        // itemId is compared with the appName field, and only non-deleted records are counted.
        Long count = taskTodoRepository.countByReceiverIdAndAppNameAndDeleteFlag(userId, itemId, false);
        return count.intValue();
    }

    /**
     * Hands the to-do to a new assignee. The receiver comes from assignee and the sender from
     * oldAssignee, both department names are resolved in the logged-in tenant, and isNewTodo is
     * set to "1". An assignee without ":" throws at index 1 before the save, so the stored record
     * stays unchanged and the exception is only printed.
     */
    @Override
    public void setAssignee(String taskId, String oldAssignee, String assignee) {
        try {
            TaskTodo taskTodo = taskTodoRepository.findByTaskId(taskId);
            if (taskTodo != null) {
                // Both assignee strings have the form "personId:deptId". The department name is the
                // looked-up one, or "" when the department is not found.
                taskTodo.setReceiverId(assignee.split(":")[0]);
                taskTodo.setReceiverDepartmentId(assignee.split(":")[1]);
                Department dept = departmentManager.getDepartment(Y9LoginPersonHolder.getTenantId(), assignee.split(":")[1]);
                taskTodo.setReceiverDepartmentName((dept != null) ? dept.getName() : "");

                taskTodo.setSenderId(oldAssignee.split(":")[0]);
                taskTodo.setSenderDepartmentId(oldAssignee.split(":")[1]);
                Department dept1 = departmentManager.getDepartment(Y9LoginPersonHolder.getTenantId(), oldAssignee.split(":")[1]);
                taskTodo.setSenderDepartmentName((dept1 != null) ? dept1.getName() : "");

                taskTodo.setIsNewTodo("1");
                taskTodoRepository.save(taskTodo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rows and numbering as findTodoList, plus the app icon and alias taken from mappings
     * loaded once per call.
     */
    @Override
    public Map<String, Object> findTodoListWithAppImg(String receiverId, String systemName, String appName,
        String title, String startTime, String endTime, int page, int rows) {
        Map<String, Object> ret_map = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Page<TaskTodo> list =
                taskTodoRepository.findTodoList(receiverId, systemName, appName, title, startTime, endTime, page, rows);
            int number = (page - 1) * rows;
            List<Map<String, Object>> items = new ArrayList<>();
            List<TodoMapping> todoMappingList = todoMappingService.getTodoMappingAllList();
            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("appCNName", todotask.getAppCNName());
                map.put("systemCNName", todotask.getSystemCNName());
                map.put("title", todotask.getTitle());
                map.put("senderName", todotask.getSenderName());
                map.put("sendTime", sdf.format(todotask.getSendTime()));
                map.put("senderDepartmentName", todotask.getSenderDepartmentName());
                map.put("receiverDepartmentName", todotask.getReceiverDepartmentName());
                map.put("receiverName", todotask.getReceiverName());
                map.put("isNewTodo", todotask.getIsNewTodo());
                map.put("url", todotask.getUrl());
                map.put("docNumber", todotask.getDocNumber() == null ? "" : todotask.getDocNumber());
                map.put("id", todotask.getId());
                map.put("urgency", todotask.getUrgency());
                map.put("serialNumber", number + 1);
                number++;

                for (TodoMapping todoMapping : todoMappingList) {
                    // Matching works as in getTodoAppCnNameTree, with the last matching mapping
                    // winning, but a row with no matching mapping gets no iconData key at all.
                    if (todotask.getAppCNName().equals(todoMapping.getAppCNName())) {
                        if (todoMapping.getIconData() == null || "".equals(todoMapping.getIconData())) {
                            Y9FileStore file = y9FileStoreService.getById(todoMapping.getIconUrl());
                            map.put("iconData", (file != null) ? file.getUrl() : "");
                        } else {
                            map.put("iconData", "data:image/png;base64," + todoMapping.getIconData());
                        }
                        map.put("appAliasName", todoMapping.getAppAliasName());
                    }
                }
                items.add(map);
            }
            ret_map.put("success", true);
            ret_map.put("currpage", page);
            ret_map.put("totalpages", Math.ceil(list.getTotalPages()));
            ret_map.put("total", list.getTotalElements());
            ret_map.put("rows", items);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.put("success", false);
            ret_map.put("msg", "待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Builds the same rows as findTodoListWithAppImg but wraps them in a Y9Page with code 200 on
     * success or 500 on failure.
     */
    @Override
    public Y9Page<Map<String, Object>> findTodoListWithImg(String receiverId, String systemName, String appName,
        String title, String startTime, String endTime, int page, int rows) {
        Y9Page<Map<String, Object>> ret_map = new Y9Page<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Page<TaskTodo> list =
                taskTodoRepository.findTodoList(receiverId, systemName, appName, title, startTime, endTime, page, rows);
            int number = (page - 1) * rows;
            List<Map<String, Object>> items = new ArrayList<>();
            List<TodoMapping> todoMappingList = todoMappingService.getTodoMappingAllList();
            for (TaskTodo todotask : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("appCNName", todotask.getAppCNName());
                map.put("systemCNName", todotask.getSystemCNName());
                map.put("title", todotask.getTitle());
                map.put("senderName", todotask.getSenderName());
                map.put("sendTime", sdf.format(todotask.getSendTime()));
                map.put("senderDepartmentName", todotask.getSenderDepartmentName());
                map.put("receiverDepartmentName", todotask.getReceiverDepartmentName());
                map.put("receiverName", todotask.getReceiverName());
                map.put("isNewTodo", todotask.getIsNewTodo());
                map.put("url", todotask.getUrl());
                map.put("docNumber", todotask.getDocNumber() == null ? "" : todotask.getDocNumber());
                map.put("id", todotask.getId());
                map.put("urgency", todotask.getUrgency());
                map.put("serialNumber", number + 1);
                number++;

                for (TodoMapping todoMapping : todoMappingList) {
                    if (todotask.getAppCNName().equals(todoMapping.getAppCNName())) {
                        if (todoMapping.getIconData() == null || "".equals(todoMapping.getIconData())) {
                            Y9FileStore file = y9FileStoreService.getById(todoMapping.getIconUrl());
                            map.put("iconData", (file != null) ? file.getUrl() : "");
                        } else {
                            map.put("iconData", "data:image/png;base64," + todoMapping.getIconData());
                        }
                        map.put("appAliasName", todoMapping.getAppAliasName());
                    }
                }
                items.add(map);
            }

            ret_map.setCode(200L);
            ret_map.setMsg("待办件列表成功");
            ret_map.setCurrPage(page);
            // The int page count is stored as is, without the Math.ceil widening used by the
            // map-returning lists.
            ret_map.setTotalPages(list.getTotalPages());
            ret_map.setTotal(list.getTotalElements());
            ret_map.setRows(items);
            ret_map.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            ret_map.setCode(500L);
            ret_map.setSuccess(false);
            ret_map.setMsg("待办件列表异常");
        }
        return ret_map;
    }

    /**
     * Writes documentTitle onto every non-deleted to-do of the process instance, one save each.
     * There is no try, so a failure propagates after the earlier saves have already been stored.
     */
    @Override
    public void updateTitle(String processInstanceId, String documentTitle) {
        List<TaskTodo> list = taskTodoRepository.findByProcessInstanceIdAndDeleteFlag(processInstanceId, false);
        for (TaskTodo todoTask : list) {
            todoTask.setTitle(documentTitle);
            taskTodoRepository.save(todoTask);
        }
    }

    /**
     * Removes the process instance's non-deleted to-dos whose task no longer has a row in
     * ACT_RU_TASK; records whose task still has a row are kept.
     */
    @Override
    public void deleteByProcessInstanceId4New(String taskId, String processInstanceId) {
        try {
            List<TaskTodo> list = taskTodoRepository.findByProcessInstanceIdAndDeleteFlag(processInstanceId, false);
            for (TaskTodo todo : list) {
                // A try for each record means that one failed query or delete skips only that
                // record, and the loop goes on.
                try {
                    // The \t characters act only as whitespace in the SQL; the query returns the
                    // task row, if any, whose ID_ equals the to-do's taskId.
                    String sql = "SELECT\tT .ID_ FROM\tACT_RU_TASK T WHERE\tT .ID_ = ?";
                    List<Map<String, Object>> taskList = jdbcTemplate.queryForList(sql, todo.getTaskId());
                    if (taskList.size() == 0) {
                        // Deletes by the record's own id once the task row is gone.
                        taskTodoRepository.deleteById(todo.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
