/*
 * Reads tenant data from rs_common_tenant through the public JdbcTemplate, which is fetched from
 * Y9Context on first use. The single-tenant lookups return the first matching row or null, and
 * getTenantIds lists every tenant id.
 */
package net.garvolor.util;

import java.util.List;
import java.util.Map;

import net.garvolor.y9.Y9Context;

import org.springframework.jdbc.core.JdbcTemplate;

public class Y9TodoTenantUtil {

    private static JdbcTemplate jdbcTemplate4Public = null;

    /**
     * The bean is looked up once and then kept in the static field for all later calls.
     */
    private static JdbcTemplate getJdbcTemplate4Public() {
        if (null == jdbcTemplate4Public) {
            jdbcTemplate4Public = (JdbcTemplate)Y9Context.getBean("jdbcTemplate4Public");
        }
        return jdbcTemplate4Public;
    }

    public static Map<String, Object> getTenantById(String tenantId) {
        List<Map<String, Object>> tenantList = getJdbcTemplate4Public()
            .queryForList("select id,name,loginName,tenantType from rs_common_tenant t where t.id=?", tenantId);
        // Only the first row is returned; an empty result gives null.
        if (tenantList.size() > 0) {
            for (Map<String, Object> tenant : tenantList) {
                return tenant;
            }
        }
        return null;
    }

    public static String getTenantLoginNameByTenantId(String tenantId) {
        List<Map<String, Object>> tenantNameList = getJdbcTemplate4Public()
            .queryForList("select loginName from RS_COMMON_TENANT t where t.id = ?", tenantId);
        if (tenantNameList.size() > 0) {
            for (Map<String, Object> tenant : tenantNameList) {
                // Returns the first row's loginName as a string; no rows gives null.
                return tenant.get("loginName").toString();
            }
        }
        return null;
    }

    public static List<String> getTenantIds() {
        // No filter is applied, so every tenant row is returned, and SyncTodoService visits each
        // one.
        return getJdbcTemplate4Public().queryForList("select id from rs_common_tenant", String.class);
    }
}
