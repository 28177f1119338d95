package net.garvolor.y9public.repository;

import net.garvolor.y9public.entity.TodoMapping;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods run in read-only transactions on rsPublicTransactionManager unless overridden.
 */
@Transactional(value = "rsPublicTransactionManager", readOnly = true)
public interface TodoMappingRepository extends JpaRepository<TodoMapping, String>, JpaSpecificationExecutor<TodoMapping> {

    /**
     * 根据应用名获取数据
     *
     * @param appCNName 应用名
     * @return 图标映射
     */
    TodoMapping findByAppCNName(String appCNName);

}
