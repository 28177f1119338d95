/*
 * One in-process HTTP server, started before all tests on a free port, plays the registry under
 * /soa, and its base URL goes into the property y9.common.soaBaseURL. Each test sets status and
 * body with answer(), calls the manager, then compares the recorded request line with the expected
 * path and parameters. The static request, status and answer are shared, so the checks assume no
 * two calls overlap.
 */
package net.garvolor.api.soa.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import net.garvolor.api.soa.ServiceRegistryManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A registry fixture that keeps the last request as "METHOD path decoded-parameters" and gives the
 * answer the test sets.
 */
class ServiceRegistryManagerImplTest {

	/**
	 * Holds only the latest request, so each check must directly follow the call it checks.
	 */
	private static String request;

	private static int status = 200;

	private static String answer = "";

	private final ServiceRegistryManager manager = ServiceRegistryManagerImpl.getInstance();

	@BeforeAll
	static void registry() throws IOException {
		// Port 0 lets the system pick a free port, read back through getAddress() for the
		// property.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ URLDecoder.decode(query == null ? body : query, StandardCharsets.UTF_8);
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// -1 sends no body when the answer is empty, which the client reads as blank and turns
			// into null.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("y9.common.soaBaseURL", "http://localhost:" + server.getAddress().getPort() + "/soa");
	}

	private static void answer(int answerStatus, String answerBody) {
		status = answerStatus;
		answer = answerBody;
	}

	@Test
	void lookupsSendTheKeyAndReadTheGuid() {
		// The manager returns the value field of the name/value JSON answer.
		answer(200, "{\"name\": \"办公室\", \"value\": \"g1\"}");
		assertEquals("g1", manager.getCategoryGuidByCategoryName("办公室"));
		assertEquals("GET /soa/serviceRegistry/category/getGuidByCategoryName categoryName=办公室", request);
		assertEquals("g1", manager.getCategoryGuidByParentGuidAndCategoryName("p1", "办公室"));
		assertEquals("GET /soa/serviceRegistry/category/getGuidByParentGuidAndCategoryName "
				+ "parentGuid=p1&categoryName=办公室", request);
		assertEquals("g1", manager.getServiceGuidByServiceName("待办"));
		assertEquals("GET /soa/serviceRegistry/service/getGuidByServiceName serviceName=待办", request);
		assertEquals("g1", manager.getServiceGuidByCategoryGuidAndServiceName("c1", "待办"));
		assertEquals("GET /soa/serviceRegistry/service/getGuidByCategoryGuidAndServiceName "
				+ "categoryGuid=c1&serviceName=待办", request);
		assertEquals("g1", manager.getServiceGuidByWebUrl("http://todo/a?b=1"));
		assertEquals("GET /soa/serviceRegistry/service/getGuidByWebUrl webUrl=http://todo/a?b=1", request);

		answer(200, "");
		assertNull(manager.getServiceGuidByWebUrl("/none"));
		// A 500 status gives null even with a valid body.
		answer(500, "{\"name\": \"待办\", \"value\": \"g1\"}");
		assertNull(manager.getServiceGuidByServiceName("待办"));
	}

	@Test
	void savesAndDeletesPostTheFieldsAndReadTheAnswer() {
		// The body true or false is read as the boolean result.
		answer(200, "true");
		assertTrue(manager.saveCategory(null, "p1", "办公室"));
		// The null guid goes out as an empty guid=, and the null cron of saveService likewise as
		// cron=.
		assertEquals("POST /soa/serviceRegistry/category/save guid=&parentGuid=p1&categoryName=办公室", request);
		assertTrue(manager.saveService("s1", "c1", "待办", "rest", "说明", "http://todo/a", "POST", true, false, null));
		assertEquals("POST /soa/serviceRegistry/service/save guid=s1&categoryGuid=c1&serviceName=待办&serviceType=rest"
				+ "&description=说明&webUrl=http://todo/a&webMethod=POST&detectable=true&scheduled=false&cron=", request);
		assertTrue(manager.saveServiceWithCategoryTree("根/办公室", "待办", "rest", "说明", "http://todo/a", "GET", false,
				true, "0 0 1 * * ?"));
		assertEquals("POST /soa/serviceRegistry/service/saveWithCategoryTree categoryTree=根/办公室&serviceName=待办"
				+ "&serviceType=rest&description=说明&webUrl=http://todo/a&webMethod=GET&detectable=false"
				+ "&scheduled=true&cron=0 0 1 * * ?", request);

		answer(200, "false");
		assertFalse(manager.deleteCategory("c1"));
		assertEquals("POST /soa/serviceRegistry/category/delete guid=c1", request);
		assertFalse(manager.deleteService("s1"));
		assertEquals("POST /soa/serviceRegistry/service/delete guid=s1", request);
	}
}
