/*
 * Remote organisation-service contract invoked over Motan; getDepartment resolves a tenant's
 * department by id.
 */
package net.garvolor.rpc.org;

import net.garvolor.model.Department;

/**
 * 组织服务：部门
 */
public interface DepartmentManager {

    Department getDepartment(String tenantId, String deptId);
}
