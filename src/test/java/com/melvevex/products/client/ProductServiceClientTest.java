/*
 * Tests ProductServiceClient over real HTTP against an in-memory ProductServiceStandIn on a free
 * localhost port, with the service credentials supplied as system properties that setup sets and
 * teardown clears. Each test gets a fresh server, service and client from startService, so stored
 * products, usages and login flags never carry over between tests. Several tests write through the
 * client and read back through the client or straight from the service object. One test runs a
 * separate Jersey server with RsService to check which path values reach which parameters.
 */
package com.melvevex.products.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvevex.products.dto.LoginInfo;
import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;
import com.melvevex.products.dto.ProductUsage;
import com.melvevex.products.stub.ProductServiceStandIn;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;

import javax.ws.rs.Path;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class ProductServiceClientTest {

	private ProductServiceStandIn service;
	private HttpServer server;
	private String baseUrl;
	/**
	 * Some tests replace this client, but teardown only stops the server.
	 */
	private ProductServiceClient client;

	@Before
	public void startService() throws Exception {
		// These values must match the user name and password given to the service below, whose
		// Basic authenticator checks them on every request.
		System.setProperty("cyberark.username", "svc");
		System.setProperty("cyberark.password.productsvc", "secret");
		service = new ProductServiceStandIn("svc", "secret");
		// Port 0 lets the system pick a free port, so baseUrl is built from the port actually
		// bound.
		server = service.start(0);
		baseUrl = "http://localhost:" + server.getAddress().getPort();
		client = new ProductServiceClientFactory(baseUrl).getClient();
	}

	@After
	public void stopService() {
		server.stop(0);
		// Cleared so later test classes in the same JVM don't see these credentials.
		System.clearProperty("cyberark.username");
		System.clearProperty("cyberark.password.productsvc");
	}

	@Test
	public void notifySubscriberCountChangeReachesTheService() throws Exception {
		client.notifySubscriberCountChange(42L, 150);
		assertEquals(Integer.valueOf(150), service.getSubscriberCount(42L));
	}

	@Test
	public void addSOProductThenGetProduct() throws Exception {
		client.addSOProduct(42L, 7);
		assertEquals(Integer.valueOf(7), client.getProduct(42L, 7).getId());
	}

	@Test
	public void updateSOProductKeepsThePostedProduct() throws Exception {
		Product product = new Product();
		product.setId(7);
		product.setPrice(new BigDecimal("9.99"));
		// assertEquals uses BigDecimal.equals, which compares scale, so the price must come back
		// as 9.99 with two decimals, not 9.990.
		client.updateSOProduct(42L, product);
		assertEquals(new BigDecimal("9.99"), client.getProduct(42L, 7).getPrice());
	}

	@Test
	public void updateSOProductUsageThenGetSOProductUsage() throws Exception {
		ProductUsage usage = new ProductUsage();
		usage.setCount(3);
		client.updateSOProductUsage(42L, 7, usage);
		assertEquals(Integer.valueOf(3), client.getSOProductUsage(42L, 7).getCount());
	}

	@Test
	public void loginIsRefusedUntilTheServiceAllowsIt() throws Exception {
		// With no LoginInfo stored, the service answers false for both flags.
		assertFalse(client.isLoginAllowed(42L));
		assertFalse(client.isLoginAllowedToHomePage(42L));
		LoginInfo info = new LoginInfo();
		info.setLoginAllowed(true);
		info.setLoginAllowedToHomePage(false);
		service.setLoginInfo(42L, info);
		assertTrue(client.isLoginAllowed(42L));
		assertFalse(client.isLoginAllowedToHomePage(42L));
	}

	@Test
	public void getPriceLevelTakesTheLevelOfTheCount() throws Exception {
		// The levels start at counts 10 and 100, so 99 floors to level 1 and 150 to level 2, while
		// 5 has no level below it and the service answers not found, which the client is expected
		// to report as ProductServiceException.
		service.addPriceLevel(7, 10, priceLevel(1));
		service.addPriceLevel(7, 100, priceLevel(2));
		assertEquals(Integer.valueOf(1), client.getPriceLevel(42L, 7, 99).getId());
		assertEquals(Integer.valueOf(2), client.getPriceLevel(42L, 7, 150).getId());
		try {
			client.getPriceLevel(42L, 7, 5);
			fail("no level below 10");
		} catch (ProductServiceException expected) {
		}
	}

	@Test
	public void defaultClientReadsTheBaseUrlFromItsPropertiesFile() throws Exception {
		File file = new File("/opt/cc/etc/customermgmt/conf/productservice_client.properties");
		// The test is skipped when the file already exists, so the finally block never deletes a
		// file it didn't write; if the folder can't be created, FileWriter throws and the test
		// fails instead.
		Assume.assumeFalse(file.exists());
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file);
			writer.write("com.melvevex.product.client.baseurl=" + baseUrl + "\n");
			writer.close();
			client = new ProductServiceClient();
			client.notifySubscriberCountChange(42L, 3);
			assertEquals(Integer.valueOf(3), service.getSubscriberCount(42L));
		} finally {
			file.delete();
		}
	}

	@Test
	public void failuresAreReported() throws Exception {
		// The client was built before this change, so the expected rejection shows that
		// credentials are read on each call.
		System.setProperty("cyberark.password.productsvc", "wrong");
		try {
			client.addSOProduct(42L, 7);
			fail("wrong password");
		} catch (ProductServiceException expected) {
		}
		// Without a user name, the test expects IllegalArgumentException rather than
		// ProductServiceException.
		System.clearProperty("cyberark.username");
		try {
			client.addSOProduct(42L, 7);
			fail("no user name");
		} catch (IllegalArgumentException expected) {
		}
		// Credentials are restored so that the next failure can only come from the URL, where %zz
		// is not a valid percent escape.
		System.setProperty("cyberark.username", "svc");
		System.setProperty("cyberark.password.productsvc", "secret");
		try {
			new ProductServiceClientFactory("http://localhost:%zz").getClient().addSOProduct(42L, 7);
			fail("malformed base URL");
		} catch (ProductServiceException expected) {
		}
	}

	@Test
	public void serviceContractBindsThePathValuesTheClientSends() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		// WRAP_ROOT_VALUE wraps each body in its @JsonRootName key, such as {"product":{...}}, the
		// same format the other service uses.
		mapper.configure(SerializationConfig.Feature.WRAP_ROOT_VALUE, true);
		RsService rs = new RsService();
		ResourceConfig config = new ResourceConfig().register(rs).register(new JacksonJsonProvider(mapper));
		// No authenticator is set here, so credentials are not checked.
		HttpServer rsServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		rsServer.createContext("/", ContainerFactory.createContainer(HttpHandler.class, config));
		rsServer.start();
		try {
			client = new ProductServiceClientFactory("http://localhost:" + rsServer.getAddress().getPort()).getClient();
			client.notifySubscriberCountChange(42L, 150);
			// "42/150" shows that the customer id and the count reached their own parameters, not
			// swapped.
			assertEquals("42/150", rs.notified);
			// RsService copies the customer id into the price, so 42 proves the id arrived;
			// likewise 7 and 150 below prove where the second and third values landed.
			assertEquals(new BigDecimal("42"), client.getProduct(42L, 7).getPrice());
			PriceLevel level = client.getPriceLevel(42L, 7, 150);
			assertEquals(Integer.valueOf(7), level.getId());
			assertEquals(new BigDecimal("150"), level.getPrice());
			assertTrue(client.isLoginAllowed(42L));
		} finally {
			rsServer.stop(0);
		}
	}

	@Path("/v1/products")
	public static class RsService implements com.melvevex.products.rs.ProductsRestService {
		/**
		 * Holds the last notification as customerId/subscriberCount for the test to read.
		 */
		private String notified;

		public void notifySubscriberCountChange(Long customerId, Integer subscriberCount) {
			notified = customerId + "/" + subscriberCount;
		}

		public PriceLevel getPriceLevel(Long customerId, Integer priceLevelId, Integer subscriberCount) {
			PriceLevel level = priceLevel(priceLevelId);
			level.setPrice(new BigDecimal(subscriberCount));
			return level;
		}

		public Product getProduct(Long customerId, Integer productId) {
			Product product = new Product();
			product.setId(productId);
			product.setPrice(new BigDecimal(customerId));
			return product;
		}

		public LoginInfo isLoginAllowed(Long customerId) {
			LoginInfo info = new LoginInfo();
			// A Long compared with the long literal is unboxed, so this compares values; the
			// home-page flag stays null.
			info.setLoginAllowed(customerId == 42L);
			return info;
		}
	}

	/**
	 * Only the id is set; the price stays null unless the caller sets it.
	 */
	private static PriceLevel priceLevel(Integer id) {
		PriceLevel level = new PriceLevel();
		level.setId(id);
		return level;
	}
}
