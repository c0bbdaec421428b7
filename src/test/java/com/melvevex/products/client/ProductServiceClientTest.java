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
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

public class ProductServiceClientTest {

	private ProductServiceStandIn service;
	private HttpServer server;
	private String baseUrl;
	private ProductServiceClient client;

	@Before
	public void startService() throws Exception {
		System.setProperty("cyberark.username", "svc");
		System.setProperty("cyberark.password.productsvc", "secret");
		service = new ProductServiceStandIn("svc", "secret");
		server = service.start(0);
		baseUrl = "http://localhost:" + server.getAddress().getPort();
		client = new ProductServiceClientFactory(baseUrl).getClient();
	}

	@After
	public void stopService() {
		server.stop(0);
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
		System.setProperty("cyberark.password.productsvc", "wrong");
		try {
			client.addSOProduct(42L, 7);
			fail("wrong password");
		} catch (ProductServiceException expected) {
		}
		System.clearProperty("cyberark.username");
		try {
			client.addSOProduct(42L, 7);
			fail("no user name");
		} catch (IllegalArgumentException expected) {
		}
		System.setProperty("cyberark.username", "svc");
		System.setProperty("cyberark.password.productsvc", "secret");
		try {
			new ProductServiceClientFactory("http://localhost:%zz").getClient().addSOProduct(42L, 7);
			fail("malformed base URL");
		} catch (ProductServiceException expected) {
		}
	}

	private static PriceLevel priceLevel(Integer id) {
		PriceLevel level = new PriceLevel();
		level.setId(id);
		return level;
	}
}
