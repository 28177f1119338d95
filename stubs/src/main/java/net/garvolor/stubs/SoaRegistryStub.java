package net.garvolor.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.garvolor.y9.json.Y9JacksonUtil;

/**
 * Stand-in for the SOA service registry server: keeps categories (guid, parentGuid, categoryName) and
 * services (guid, categoryGuid and the fields that saveService sends) in memory, at the paths that
 * ServiceRegistryManagerImpl calls. A lookup answers {"name": key, "value": guid}, or an empty body when
 * nothing matches; a save inserts or updates by guid (a blank guid gets a new one) and answers true; a
 * delete answers whether something was removed.
 */
public class SoaRegistryStub {

    private final Map<String, Map<String, String>> categories = new LinkedHashMap<>();

    private final Map<String, Map<String, String>> services = new LinkedHashMap<>();

    public static void start(int port) throws IOException {
        SoaRegistryStub registry = new SoaRegistryStub();
        Http.serve(port, "/serviceRegistry/", registry::handle);
        System.out.println("SOA registry stand-in on localhost:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(exchange);
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/serviceRegistry/category/getGuidByCategoryName":
                answer = lookup(categories, form, "categoryName");
                break;
            case "/serviceRegistry/category/getGuidByParentGuidAndCategoryName":
                answer = lookup(categories, form, "parentGuid", "categoryName");
                break;
            case "/serviceRegistry/category/save":
                answer = save(categories, form);
                break;
            case "/serviceRegistry/category/delete":
                answer = String.valueOf(categories.remove(form.get("guid")) != null);
                break;
            case "/serviceRegistry/service/getGuidByServiceName":
                answer = lookup(services, form, "serviceName");
                break;
            case "/serviceRegistry/service/getGuidByCategoryGuidAndServiceName":
                answer = lookup(services, form, "categoryGuid", "serviceName");
                break;
            case "/serviceRegistry/service/getGuidByWebUrl":
                answer = lookup(services, form, "webUrl");
                break;
            case "/serviceRegistry/service/save":
                answer = save(services, form);
                break;
            case "/serviceRegistry/service/delete":
                answer = String.valueOf(services.remove(form.get("guid")) != null);
                break;
            case "/serviceRegistry/service/saveWithCategoryTree":
                answer = saveWithCategoryTree(form);
                break;
            default:
                Http.reply(exchange, 404, "no such path");
                return;
        }
        Http.reply(exchange, 200, answer);
    }

    /**
     * The guid of the first record whose fields named by keys equal the request's; the last key names it.
     */
    private static String lookup(Map<String, Map<String, String>> table, Map<String, String> form,
        String... keys) {
        String guid = findGuid(table, form, keys);
        if (guid == null) {
            return "";
        }
        Map<String, String> pair = new LinkedHashMap<>();
        pair.put("name", form.get(keys[keys.length - 1]));
        pair.put("value", guid);
        return Y9JacksonUtil.writeValueAsString(pair);
    }

    private static String findGuid(Map<String, Map<String, String>> table, Map<String, String> form,
        String... keys) {
        for (Map<String, String> record : table.values()) {
            boolean matches = true;
            for (String key : keys) {
                matches &= form.getOrDefault(key, "").equals(record.getOrDefault(key, ""));
            }
            if (matches) {
                return record.get("guid");
            }
        }
        return null;
    }

    private static String save(Map<String, Map<String, String>> table, Map<String, String> record) {
        String guid = record.get("guid");
        if (guid == null || guid.trim().isEmpty()) {
            record.put("guid", UUID.randomUUID().toString());
        }
        table.put(record.get("guid"), record);
        return "true";
    }

    /**
     * Category names from the root joined by "/": the missing categories are created, and the service is
     * saved under the last one, updating the service of the same name there.
     */
    private String saveWithCategoryTree(Map<String, String> form) {
        String parentGuid = "";
        for (String name : form.getOrDefault("categoryTree", "").split("/")) {
            Map<String, String> category = new HashMap<>();
            category.put("parentGuid", parentGuid);
            category.put("categoryName", name);
            String guid = findGuid(categories, category, "parentGuid", "categoryName");
            if (guid == null) {
                save(categories, category);
                guid = category.get("guid");
            }
            parentGuid = guid;
        }
        Map<String, String> service = new HashMap<>(form);
        service.remove("categoryTree");
        service.put("categoryGuid", parentGuid);
        service.put("guid", findGuid(services, service, "categoryGuid", "serviceName"));
        return save(services, service);
    }
}
