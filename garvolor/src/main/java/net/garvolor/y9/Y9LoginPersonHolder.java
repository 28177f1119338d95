/*
 * Each value lives in a ThreadLocal, so only the thread that set it sees it, and it stays until
 * overwritten; on pooled threads a later task sees an earlier task's value unless it resets it, as
 * the tests do with setDeptId(null).
 */
package net.garvolor.y9;

/**
 * 当前线程的租户和部门
 */
public class Y9LoginPersonHolder {

    private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<>();

    private static final ThreadLocal<String> TENANT_LOGIN_NAME = new ThreadLocal<>();

    private static final ThreadLocal<String> DEPT_ID = new ThreadLocal<>();

    public static String getTenantId() {
        return TENANT_ID.get();
    }

    public static void setTenantId(String tenantId) {
        TENANT_ID.set(tenantId);
    }

    public static void setTenantLoginName(String tenantLoginName) {
        TENANT_LOGIN_NAME.set(tenantLoginName);
    }

    public static String getDeptId() {
        return DEPT_ID.get();
    }

    public static void setDeptId(String deptId) {
        DEPT_ID.set(deptId);
    }
}
