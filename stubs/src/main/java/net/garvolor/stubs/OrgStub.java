/*
 * Loads people and departments from the data file into maps keyed by id, a later entry replacing
 * an earlier one with the same id, then exports the one instance as both interfaces on the same
 * port.
 */
package net.garvolor.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.config.ServiceConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.garvolor.model.Department;
import net.garvolor.model.Person;
import net.garvolor.rpc.org.DepartmentManager;
import net.garvolor.rpc.org.PersonManager;

/**
 * Stand-in for the organisation service: exports PersonManager and DepartmentManager over Motan RPC on
 * this machine, answering from a small JSON file of people and departments. An unknown id gives null.
 * Group, version, application and module are those of the service's y9MotanBasicRefererConfig.
 */
public class OrgStub implements PersonManager, DepartmentManager {

    private final Map<String, Person> people = new HashMap<>();

    private final Map<String, Department> departments = new HashMap<>();

    OrgStub(File data) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(data);
        for (JsonNode node : root.path("people")) {
            Person person = mapper.treeToValue(node, Person.class);
            people.put(person.getId(), person);
        }
        for (JsonNode node : root.path("departments")) {
            Department department = mapper.treeToValue(node, Department.class);
            departments.put(department.getId(), department);
        }
    }

    @Override
    public Person getPersonById(String tenantId, String personId) {
        return people.get(personId);
    }

    @Override
    public Person getPerson(String tenantId, String personId) {
        return people.get(personId);
    }

    @Override
    public Department getDepartment(String tenantId, String deptId) {
        return departments.get(deptId);
    }

    public static void start(int port, File data) throws IOException {
        OrgStub org = new OrgStub(data);
        export(PersonManager.class, org, port);
        export(DepartmentManager.class, org, port);
        System.out.println("Organisation service stand-in on localhost:" + port + ", data " + data);
    }

    private static <T> void export(Class<T> type, T ref, int port) {
        ServiceConfig<T> service = new ServiceConfig<>();
        service.setInterface(type);
        service.setRef(ref);
        service.setGroup("y9-org");
        service.setVersion("1.0");
        service.setApplication("y9-todo");
        service.setModule("y9-org");
        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setId("motan");
        protocol.setName("motan");
        service.setProtocol(protocol);
        RegistryConfig registry = new RegistryConfig();
        registry.setRegProtocol("local");
        service.setRegistry(registry);
        service.setShareChannel(true);
        service.setExport("motan:" + port);
        service.export();
    }
}
