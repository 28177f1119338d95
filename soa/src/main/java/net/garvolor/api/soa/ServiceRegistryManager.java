/*
 * Declares the client-side operations on a remote service registry. Lookups return a category or
 * service GUID found by name, by parent or category GUID plus name, or by web URL. Save and delete
 * methods report success as a boolean.
 */
package net.garvolor.api.soa;

public interface ServiceRegistryManager {

	public String getCategoryGuidByCategoryName(String name);

	public String getCategoryGuidByParentGuidAndCategoryName(String parentGuid, String name);

	public boolean saveCategory(String guid, String parentGuid, String name);

	public boolean deleteCategory(String guid);

	public String getServiceGuidByServiceName(String name);

	public String getServiceGuidByCategoryGuidAndServiceName(String categoryGuid, String name);

	public String getServiceGuidByWebUrl(String webUrl);

	public boolean saveService(String guid, String categoryGuid, String serviceName, String serviceType,
			String description, String webUrl, String webMethod, Boolean detectable, Boolean scheduled, String cron);

	/**
	 * Takes a categoryTree string where saveService takes a guid and a categoryGuid.
	 */
	public boolean saveServiceWithCategoryTree(String categoryTree, String serviceName, String serviceType,
			String description, String webUrl, String webMethod, Boolean detectable, Boolean scheduled, String cron);

	public boolean deleteService(String guid);

}
