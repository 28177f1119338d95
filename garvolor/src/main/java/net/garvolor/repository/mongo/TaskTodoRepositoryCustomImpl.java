/*
 * Every query starts from receiverCriteria, which pins receiverId, deleteFlag and an optional
 * department; optional filters are then appended to that same Criteria with and(). The paged lists
 * go through page(), which counts the matches and then fetches one slice in the given sort. The
 * only state is the injected MongoTemplate.
 */
package net.garvolor.repository.mongo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.garvolor.entity.mongo.TaskTodo;
import net.garvolor.pojo.TodoAggregation;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.aggregation.Aggregation;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class TaskTodoRepositoryCustomImpl implements TaskTodoRepositoryCustom {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Override
    public List<String> getTodoListTree(String receiverId, String deptId) {
        return mongoTemplate.findDistinct(new Query(receiverCriteria(receiverId, deptId, false)), "systemCNName",
            TaskTodo.class, String.class);
    }

    @Override
    public List<String> getMenusBySystemCNName(String systemCNName, String receiverId, String deptId) {
        Criteria criteria = receiverCriteria(receiverId, deptId, false).and("systemCNName").is(systemCNName);
        return mongoTemplate.findDistinct(new Query(criteria), "appCNName", TaskTodo.class, String.class);
    }

    @Override
    public List<TodoAggregation> getAppCNNameTree(String receiverId, String deptId) {
        Aggregation aggregation = Aggregation.newAggregation(
            Aggregation.match(receiverCriteria(receiverId, deptId, false)),
            Aggregation.group("appCNName").count().as("total"),
            Aggregation.project("total").and("appCNName").previousOperation());
        return mongoTemplate.aggregate(aggregation, TaskTodo.class, TodoAggregation.class).getMappedResults();
    }

    @Override
    public Page<TaskTodo> findTodoList(String receiverId, String systemName, String appName, String title,
        String startTime, String endTime, int page, int rows) {
        // No department filter is applied here, and the systemName and appName arguments are
        // matched against the systemCNName and appCNName fields.
        Criteria criteria = receiverCriteria(receiverId, null, false);
        if (StringUtils.isNotBlank(systemName)) {
            criteria.and("systemCNName").is(systemName);
        }
        if (StringUtils.isNotBlank(appName)) {
            criteria.and("appCNName").is(appName);
        }
        titleContains(criteria, title);
        if (StringUtils.isNotBlank(startTime) || StringUtils.isNotBlank(endTime)) {
            // Both bounds sit on one sendTime criterion, because Spring Data rejects a second
            // criterion for the same key.
            Criteria sendTime = criteria.and("sendTime");
            if (StringUtils.isNotBlank(startTime)) {
                sendTime.gte(startOfDay(LocalDate.parse(startTime)));
            }
            if (StringUtils.isNotBlank(endTime)) {
                sendTime.lt(startOfDay(LocalDate.parse(endTime).plusDays(1)));
            }
        }
        return page(criteria, page, rows, Sort.by(Sort.Direction.DESC, "sendTime"));
    }

    @Override
    public Page<TaskTodo> serchShujiOrQuzhangList(String receiverId, String parentId, String title, String deleteFlag,
        int page, int rows) {
        Criteria criteria = receiverCriteria(receiverId, parentId, "1".equals(deleteFlag));
        titleContains(criteria, title);
        return page(criteria, page, rows, Sort.by(Sort.Order.asc("zhiDingIndex"), Sort.Order.asc("tabIndex"),
            Sort.Order.desc("sendTime")));
    }

    private static Criteria receiverCriteria(String receiverId, String deptId, boolean deleteFlag) {
        Criteria criteria = Criteria.where("receiverId").is(receiverId).and("deleteFlag").is(deleteFlag);
        if (StringUtils.isNotBlank(deptId)) {
            criteria.and("receiverDepartmentId").is(deptId);
        }
        return criteria;
    }

    private static void titleContains(Criteria criteria, String title) {
        if (StringUtils.isNotBlank(title)) {
            // Pattern.quote makes the title a literal, case-sensitive substring, so a.b matches
            // only a.b and not axb.
            criteria.and("title").regex(Pattern.quote(title));
        }
    }

    private static Date startOfDay(LocalDate day) {
        // Midnight in the JVM's default zone, so the range boundaries move with the server's time
        // zone.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private Page<TaskTodo> page(Criteria criteria, int page, int rows, Sort sort) {
        Query query = new Query(criteria);
        // Counted before with() adds skip, limit and sort to this same Query, so the total covers
        // every match.
        long total = mongoTemplate.count(query, TaskTodo.class);
        // Pages are 1-based and anything below 1 becomes the first page: page 3 with rows 10 skips
        // 20 and returns up to 10; rows below 1 makes PageRequest throw IllegalArgumentException.
        PageRequest pageable = PageRequest.of(page < 1 ? 0 : page - 1, rows, sort);
        return new PageImpl<>(mongoTemplate.find(query.with(pageable), TaskTodo.class), pageable, total);
    }
}
