/*
 * Runs a nightly cleanup that, for each tenant, removes recent to-do documents whose workflow task
 * no longer exists in that tenant's ACT_RU_TASK table. For each tenant id from Y9TodoTenantUtil,
 * the scheduled method first sets the tenant on Y9LoginPersonHolder, then reads candidates through
 * TaskTodoRepository and checks each one with jdbcTemplate4Tenant. When at least one to-do is
 * removed for a tenant, it writes a summary row to FF_ERRORLOG.
 */
package net.garvolor.service;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.repository.mongo.TaskTodoRepository;
import net.garvolor.util.Y9TodoTenantUtil;
import net.garvolor.y9.Y9LoginPersonHolder;
import net.garvolor.y9.util.Y9Guid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Component
@Configuration
@EnableScheduling
@Service(value = "syncTodoService")
public class SyncTodoService {

    @Autowired
    private TaskTodoRepository taskTodoRepository;

    @Autowired
    @Qualifier("jdbcTemplate4Tenant")
    private JdbcTemplate jdbcTemplate4Tenant;

    /**
     * 同步移除已经结束的待办 每天凌晨1点执行
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void syncDeleteTodo() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        // The cutoff is now minus one calendar day: a run at 01:00 on the 10th gives 01:00 on the
        // 9th, so only to-dos sent after that moment are checked.
        Date dNow = new Date();
        Calendar calendar = Calendar.getInstance(); // 得到日历
        calendar.setTime(dNow);// 把当前时间赋给日历
        calendar.add(Calendar.DAY_OF_MONTH, -1); // 设置为前一天
        Date dBefore = calendar.getTime(); // 得到前一天的时间

        System.out.println("******************定时任务同步统一待办开始：" + sdf.format(date) + "******************");

        List<String> list = Y9TodoTenantUtil.getTenantIds();
        for (String tenantId : list) {
            // Each tenant has its own try block, so a failure for one tenant is printed and the
            // loop moves on to the next.
            try {
                // The tenant id and login name go on the holder before any repository or JDBC call
                // for this tenant.
                Y9LoginPersonHolder.setTenantId(tenantId);
                String tenantLoginName = Y9TodoTenantUtil.getTenantLoginNameByTenantId(tenantId);
                if (StringUtils.isNotBlank(tenantLoginName)) {
                    Y9LoginPersonHolder.setTenantLoginName(tenantLoginName);
                }
                System.out.println("--------------------" + tenantLoginName + ":数据开始同步--------------------");
                // Only to-dos not flagged as deleted (deleteFlag false) and sent after the cutoff
                // are loaded; older ones are never revisited by this job.
                List<TaskTodo> todoList = taskTodoRepository.findByDeleteFlagAndSendTimeAfter(false, dBefore);
                int i = 0;
                for (TaskTodo todo : todoList) {
                    // Only to-dos whose URL contains both "taskId" and "itemId" are checked; all
                    // others are left untouched.
                    if (todo.getUrl().contains("taskId") && todo.getUrl().contains("itemId")) {
                        try {
                            String sql = "SELECT\tcount(T .ID_) FROM\tACT_RU_TASK T WHERE\tT .ID_ = ?";
                            // A count of 0 means no running task with this id, so the document is
                            // removed with deleteById rather than soft-flagged. The inner try lets
                            // a failed query skip only this to-do.
                            Integer count = jdbcTemplate4Tenant.queryForObject(sql, Integer.class, todo.getTaskId());
                            if (count == 0) {
                                taskTodoRepository.deleteById(todo.getId());
                                i++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                System.out.println(tenantLoginName + ":同步数据成功");
                System.out.println(tenantLoginName + ":删除数据" + i + "条");
                if (i > 0) {
                    String time = sdf.format(new Date());
                    // The summary row reuses the columns: PROCESSINSTANCEID holds the tenant id,
                    // TASKID the login name ("null" via String.valueOf when absent), and
                    // EXTENDFIELD the deleted count, e.g. "3".
                    String sql =
                        "INSERT INTO FF_ERRORLOG (ID, PROCESSINSTANCEID, TASKID, ERRORTYPE, ERRORFLAG, EXTENDFIELD, CREATETIME, UPDATETIME)  VALUES (?, ?, ?, 'syncDeleteTodo', 'syncDeleteTodo', ?, ?, ?)";
                    jdbcTemplate4Tenant.update(sql, Y9Guid.genGuid(), tenantId, String.valueOf(tenantLoginName),
                        String.valueOf(i), time, time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
