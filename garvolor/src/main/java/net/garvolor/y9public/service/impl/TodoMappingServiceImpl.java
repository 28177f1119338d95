package net.garvolor.y9public.service.impl;

import java.util.List;

import net.garvolor.y9public.entity.TodoMapping;
import net.garvolor.y9public.repository.TodoMappingRepository;
import net.garvolor.y9public.repository.spec.TodoMappingSpecification;
import net.garvolor.y9public.service.TodoMappingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service("todoMappingService")
public class TodoMappingServiceImpl implements TodoMappingService {

    @Autowired
    private TodoMappingRepository todoMappingRepository;

    @Override
    public Page<TodoMapping> getTodoMappingPageList(int page, int rows, String appCNName, String appAliasName) {
        // Callers pass a 1-based page, and values below 1 fall back to the first page, so page 3
        // with rows 10 skips 20 rows; PageRequest rejects rows below 1.
        Pageable pageable = PageRequest.of(page < 1 ? 0 : page - 1, rows, Sort.by(Sort.Direction.ASC, "tabIndex"));
        TodoMappingSpecification spec = new TodoMappingSpecification(appCNName, appAliasName);
        return todoMappingRepository.findAll(spec, pageable);
    }

    @Override
    public TodoMapping getTodoMappingByappCNName(String appCNName) {
        // Returns null when no row has exactly that name.
        return this.todoMappingRepository.findByAppCNName(appCNName);
    }

    @Override
    public List<TodoMapping> getTodoMappingAllList() {
        // Unpaged and unsorted, unlike the search above.
        return todoMappingRepository.findAll();
    }

}
