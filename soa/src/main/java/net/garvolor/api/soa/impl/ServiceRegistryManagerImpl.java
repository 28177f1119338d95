/*
 * Implements the registry operations as remote calls to endpoints under SoaUtil.soaBaseURL plus
 * "/serviceRegistry". Each method builds its endpoint URL and packs its arguments into a list of
 * name/value pairs, then hands both to SoaUtil. Lookups use getCallRemoteService and read the GUID
 * out of a returned NameValuePair. Saves and deletes use postCallRemoteService and return its
 * Boolean. Callers share one instance through getInstance, and no method keeps state between
 * calls.
 */
package net.garvolor.api.soa.impl;

import java.util.ArrayList;
import java.util.List;

import net.garvolor.api.soa.ServiceRegistryManager;
import net.garvolor.util.SoaUtil;

import org.apache.commons.httpclient.NameValuePair;

public class ServiceRegistryManagerImpl implements ServiceRegistryManager {

	/**
	 * Private so that other classes cannot construct it and reach the shared instance below
	 * instead.
	 */
	private ServiceRegistryManagerImpl() {

	}

	/**
	 * Created once when the class is loaded; getInstance hands out this same object.
	 */
	public static ServiceRegistryManager serviceRegistryManager = new ServiceRegistryManagerImpl();

	public static ServiceRegistryManager getInstance() {
		return serviceRegistryManager;
	}

	@Override
	public String getCategoryGuidByCategoryName(String categoryName) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/category/getGuidByCategoryName";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("categoryName", categoryName));
		// The reply is decoded as a NameValuePair whose value carries the GUID; its name is not
		// read.
		NameValuePair kv = SoaUtil.getCallRemoteService(url, params, NameValuePair.class);
		if (kv != null) {
			return kv.getValue();
		} else {
			// A null reply from SoaUtil becomes a null GUID rather than an exception.
			return null;
		}
	}

	@Override
	public String getCategoryGuidByParentGuidAndCategoryName(String parentGuid, String categoryName) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/category/getGuidByParentGuidAndCategoryName";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("parentGuid", parentGuid));
		// Both parameters are sent, in the order they are added to the list.
		params.add(new NameValuePair("categoryName", categoryName));
		NameValuePair kv = SoaUtil.getCallRemoteService(url, params, NameValuePair.class);
		if (kv != null) {
			return kv.getValue();
		} else {
			return null;
		}
	}

	@Override
	public boolean saveCategory(String guid, String parentGuid, String categoryName) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/category/save";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("guid", guid));
		params.add(new NameValuePair("parentGuid", parentGuid));
		params.add(new NameValuePair("categoryName", categoryName));
		// The Boolean from SoaUtil is unboxed into this method's primitive boolean return.
		return SoaUtil.postCallRemoteService(url, params, Boolean.class);
	}

	@Override
	public boolean deleteCategory(String guid) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/category/delete";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("guid", guid));
		// Same request shape as saveCategory but with only the guid.
		return SoaUtil.postCallRemoteService(url, params, Boolean.class);
	}

	@Override
	public String getServiceGuidByServiceName(String serviceName) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/getGuidByServiceName";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("serviceName", serviceName));
		// Same pattern as the category lookups, so a null pair again yields a null GUID.
		NameValuePair kv = SoaUtil.getCallRemoteService(url, params, NameValuePair.class);
		if (kv != null) {
			return kv.getValue();
		} else {
			return null;
		}
	}

	@Override
	public String getServiceGuidByCategoryGuidAndServiceName(String categoryGuid, String serviceName) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/getGuidByCategoryGuidAndServiceName";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("categoryGuid", categoryGuid));
		params.add(new NameValuePair("serviceName", serviceName));
		// The category GUID and the service name are both sent, so the lookup is made with the
		// pair.
		NameValuePair kv = SoaUtil.getCallRemoteService(url, params, NameValuePair.class);
		if (kv != null) {
			return kv.getValue();
		} else {
			return null;
		}
	}

	@Override
	public String getServiceGuidByWebUrl(String webUrl) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/getGuidByWebUrl";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("webUrl", webUrl));
		// The web URL goes out as an ordinary parameter value, not as part of the endpoint path.
		NameValuePair kv = SoaUtil.getCallRemoteService(url, params, NameValuePair.class);
		if (kv != null) {
			return kv.getValue();
		} else {
			return null;
		}
	}

	@Override
	public boolean saveService(String guid, String categoryGuid, String serviceName, String serviceType,
			String description, String webUrl, String webMethod, Boolean detectable, Boolean scheduled, String cron) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/save";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("guid", guid));
		params.add(new NameValuePair("categoryGuid", categoryGuid));
		params.add(new NameValuePair("serviceName", serviceName));
		params.add(new NameValuePair("serviceType", serviceType));
		params.add(new NameValuePair("description", description));
		params.add(new NameValuePair("webUrl", webUrl));
		params.add(new NameValuePair("webMethod", webMethod));
		// detectable and scheduled must be non-null, since toString is called on them;
		// Boolean.TRUE is sent as "true".
		params.add(new NameValuePair("detectable", detectable.toString()));
		params.add(new NameValuePair("scheduled", scheduled.toString()));
		// cron is sent whatever the value of scheduled.
		params.add(new NameValuePair("cron", cron));
		return SoaUtil.postCallRemoteService(url, params, Boolean.class);
	}

	@Override
	public boolean deleteService(String guid) {
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/delete";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("guid", guid));
		// Posts only the guid, like deleteCategory but to the service endpoint.
		return SoaUtil.postCallRemoteService(url, params, Boolean.class);
	}

	@Override
	public boolean saveServiceWithCategoryTree(String categoryTree, String serviceName, String serviceType,
			String description, String webUrl, String webMethod, Boolean detectable, Boolean scheduled, String cron) {
		// Unlike saveService, no guid or categoryGuid is sent; categoryTree goes first in their
		// place.
		String url = SoaUtil.soaBaseURL + "/serviceRegistry/service/saveWithCategoryTree";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("categoryTree", categoryTree));
		params.add(new NameValuePair("serviceName", serviceName));
		params.add(new NameValuePair("serviceType", serviceType));
		params.add(new NameValuePair("description", description));
		params.add(new NameValuePair("webUrl", webUrl));
		params.add(new NameValuePair("webMethod", webMethod));
		// The same non-null requirement on detectable and scheduled applies here.
		params.add(new NameValuePair("detectable", detectable.toString()));
		params.add(new NameValuePair("scheduled", scheduled.toString()));
		params.add(new NameValuePair("cron", cron));
		return SoaUtil.postCallRemoteService(url, params, Boolean.class);
	}

}
