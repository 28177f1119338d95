package net.garvolor.y9public.service;

import java.util.List;

import net.garvolor.y9public.entity.TodoMapping;

import org.springframework.data.domain.Page;

/**
 * Page numbers start at 1.
 */
public interface TodoMappingService {

    /**
     * 分页搜索显示图标
     *
     * @param page 页数
     * @param rows 每页大小
     * @param appCNName 应用中文名
     * @param appAliasName 别名
     * @return 图标信息
     */
    Page<TodoMapping> getTodoMappingPageList(int page, int rows, String appCNName, String appAliasName);

    /**
     * 根据应用名获取数据
     *
     * @param appCNName 应用名
     * @return 图标映射
     */
    TodoMapping getTodoMappingByappCNName(String appCNName);

    /**
     * Returns every mapping with no paging or sort order.
     */
    List<TodoMapping> getTodoMappingAllList();
}
