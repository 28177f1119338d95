/*
 * The category guid read back after saveCategory feeds saveService and the lookups, and deletion
 * runs services first, then the sub-category, then its parent.
 */
package net.garvolor.api.soa.example;

import net.garvolor.api.soa.ServiceRegistryManager;
import net.garvolor.api.soa.impl.ServiceRegistryManagerImpl;

/**
 * Example: saves a category, a service in it and one by category tree, looks each up by every lookup
 * call and deletes them, printing what comes back. The registry address is the system property
 * y9.common.soaBaseURL.
 */
public class SoaRegistryExample {

	public static void main(String[] args) {
		ServiceRegistryManager manager = ServiceRegistryManagerImpl.getInstance();
		System.out.println("saveCategory: " + manager.saveCategory(null, null, "统一待办"));
		// If the registry call fails this guid is null, and saveService and the lookups below go
		// out with an empty category guid, as null values are sent.
		String categoryGuid = manager.getCategoryGuidByCategoryName("统一待办");
		System.out.println("getCategoryGuidByCategoryName: " + categoryGuid);
		System.out.println("getCategoryGuidByParentGuidAndCategoryName: "
				+ manager.getCategoryGuidByParentGuidAndCategoryName(null, "统一待办"));

		System.out.println("saveService: " + manager.saveService(null, categoryGuid, "待办列表", "rest", "待办列表",
				"http://localhost:8080/todo/list", "GET", true, false, null));
		System.out.println("saveServiceWithCategoryTree: " + manager.saveServiceWithCategoryTree("统一待办/同步",
				"同步待办", "rest", "每天同步", "http://localhost:8080/todo/sync", "POST", false, true, "0 0 1 * * ?"));
		// saveServiceWithCategoryTree takes a slash-separated path, so the 同步 category is looked
		// up under the guid of 统一待办.
		String treeGuid = manager.getCategoryGuidByParentGuidAndCategoryName(categoryGuid, "同步");
		System.out.println("category 同步 under 统一待办: " + treeGuid);
		// Each row is service name, expected category guid and web URL.
		String[][] services = {{"待办列表", categoryGuid, "http://localhost:8080/todo/list"},
				{"同步待办", treeGuid, "http://localhost:8080/todo/sync"}};
		for (String[] service : services) {
			String serviceGuid = manager.getServiceGuidByServiceName(service[0]);
			System.out.println("getServiceGuidByServiceName(" + service[0] + "): " + serviceGuid);
			System.out.println("getServiceGuidByCategoryGuidAndServiceName: "
					+ manager.getServiceGuidByCategoryGuidAndServiceName(service[1], service[0]));
			System.out.println("getServiceGuidByWebUrl: " + manager.getServiceGuidByWebUrl(service[2]));
			System.out.println("deleteService: " + manager.deleteService(serviceGuid));
			// Printed after deleteService, so the URL lookup shows whether the service is gone.
			System.out.println("getServiceGuidByWebUrl after delete: " + manager.getServiceGuidByWebUrl(service[2]));
		}
		System.out.println("deleteCategory 同步: " + manager.deleteCategory(treeGuid));
		System.out.println("deleteCategory 统一待办: " + manager.deleteCategory(categoryGuid));
		// Repeats the delete on a removed guid to print the registry's answer for a category that
		// no longer exists.
		System.out.println("deleteCategory again: " + manager.deleteCategory(categoryGuid));
	}
}
