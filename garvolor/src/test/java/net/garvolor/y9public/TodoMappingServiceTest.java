/*
 * Checks searching, lookup by name and the full list of to-do mappings, stored through the
 * inherited mapping(id, CN name, icon data, icon file id, order) helper.
 */
package net.garvolor.y9public;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import net.garvolor.TodoTestSupport;
import net.garvolor.y9public.entity.TodoMapping;
import net.garvolor.y9public.service.TodoMappingService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

class TodoMappingServiceTest extends TodoTestSupport {

    @Autowired
    private TodoMappingService todoMappingService;

    @Test
    void searchLookupAndFullList() {
        mapping("m1", "公文办理", "", "f1", 2);
        mapping("m2", "公文传阅", "", "f2", 1);
        mapping("m3", "会议", "", "f3", 0);

        // Page 1 of size 1 for 公文 matches 公文办理 and 公文传阅; m2 comes first because its order value 1
        // is below m1's 2, and page 2 holds m1.
        Page<TodoMapping> page = todoMappingService.getTodoMappingPageList(1, 1, "公文", null);
        assertEquals(2, page.getTotalElements());
        assertEquals("m2", page.getContent().get(0).getId());
        assertEquals(List.of("m1"), todoMappingService.getTodoMappingPageList(2, 1, "公文", null).stream()
            .map(TodoMapping::getId).collect(Collectors.toList()));
        assertEquals(1, todoMappingService.getTodoMappingPageList(1, 5, "公文", "办理").getTotalElements());
        // Page 0 is accepted and an empty name filters nothing.
        assertEquals(3, todoMappingService.getTodoMappingPageList(0, 5, "", null).getTotalElements());
        assertEquals("f3", todoMappingService.getTodoMappingByappCNName("会议").getIconUrl());
        // Lookup by CN name needs an exact match, so 会 finds nothing.
        assertNull(todoMappingService.getTodoMappingByappCNName("会"));
        assertEquals(3, todoMappingService.getTodoMappingAllList().size());
    }
}
