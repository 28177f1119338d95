/*
 * Remote organisation-service contract over Motan with two lookups of a tenant's person by id.
 */
package net.garvolor.rpc.org;

import net.garvolor.model.Person;

/**
 * 组织服务：人员
 */
public interface PersonManager {

    Person getPersonById(String tenantId, String personId);

    Person getPerson(String tenantId, String personId);
}
