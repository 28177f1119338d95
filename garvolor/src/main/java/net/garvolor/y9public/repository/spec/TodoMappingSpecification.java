package net.garvolor.y9public.repository.spec;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import net.garvolor.y9public.entity.TodoMapping;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.StringUtils;

/**
 * TodoMapping表的Specification接口实现类
 */
public class TodoMappingSpecification implements Specification<TodoMapping> {

    private static final long serialVersionUID = 1L;

    String appCNName;

    String appAliasName;


    public TodoMappingSpecification() {
        super();
    }

    public TodoMappingSpecification(String appCNName, String appAliasName) {
        super();
        this.appCNName = appCNName;
        this.appAliasName = appAliasName;
    }

    @Override
    public Predicate toPredicate(Root<TodoMapping> root, CriteriaQuery<?> criteriaQuery,
            CriteriaBuilder criteriaBuilder) {
        // An empty conjunction is always true, so with both fields empty every row matches; each
        // expression added to its list is ANDed in.
        Predicate predicate = criteriaBuilder.conjunction();
        List<Expression<Boolean>> expressions = predicate.getExpressions();
        // isEmpty is true only for null and "", so a blank such as " " still becomes a filter.
        if (!StringUtils.isEmpty(appCNName)) {
            // For appCNName "mail" the pattern is %mail%; a % or _ in the input acts as a wildcard
            // because it is not escaped.
            expressions.add(criteriaBuilder.like(root.<String>get("appCNName"), "%" + appCNName + "%"));
        }
        if (!StringUtils.isEmpty(appAliasName)) {
            expressions.add(criteriaBuilder.like(root.<String>get("appAliasName"), "%" + appAliasName + "%"));
        }
        return predicate;
    }

    public String getAppCNName() {
        return appCNName;
    }

    public void setAppCNName(String appCNName) {
        this.appCNName = appCNName;
    }

    public String getAppAliasName() {
        return appAliasName;
    }

    public void setAppAliasName(String appAliasName) {
        this.appAliasName = appAliasName;
    }

}
