/*
 * Plain stand-in for the product service, which these machines lack: it serves the client contract
 * on localhost over HTTP with Basic authentication and keeps everything in memory. Not the real
 * service.
 */
package com.melvevex.products.stub;

import com.melvevex.products.client.ProductsRestService;
import com.melvevex.products.dto.LoginInfo;
import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;
import com.melvevex.products.dto.ProductUsage;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;

import org.codehaus.jackson.jaxrs.JacksonJsonProvider;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ResourceConfig;

@Path("/v1/products")
public class ProductServiceStandIn implements ProductsRestService {

	private final String username;
	private final String password;
	private final Map<Long, Integer> subscriberCounts = new ConcurrentHashMap<Long, Integer>();
	private final Map<String, Product> products = new ConcurrentHashMap<String, Product>();
	private final Map<String, ProductUsage> usages = new ConcurrentHashMap<String, ProductUsage>();
	private final Map<Long, LoginInfo> loginInfos = new ConcurrentHashMap<Long, LoginInfo>();
	private final Map<Integer, TreeMap<Integer, PriceLevel>> priceLevels = new ConcurrentHashMap<Integer, TreeMap<Integer, PriceLevel>>();

	@Inject
	private Provider<ContainerRequest> request;

	public ProductServiceStandIn(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Serves this stand-in on localhost at the given port, 0 for a free one.
	 */
	public HttpServer start(int port) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(SerializationConfig.Feature.WRAP_ROOT_VALUE, true);
		ResourceConfig config = new ResourceConfig().register(this).register(new JacksonJsonProvider(mapper));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ContainerFactory.createContainer(HttpHandler.class, config)).setAuthenticator(new BasicAuthenticator("products") {
			@Override
			public boolean checkCredentials(String user, String pass) {
				return username.equals(user) && password.equals(pass);
			}
		});
		server.start();
		return server;
	}

	public void notifySubscriberCountChange(Long customerId, Integer count) {
		subscriberCounts.put(customerId, count);
	}

	public Integer getSubscriberCount(Long customerId) {
		return subscriberCounts.get(customerId);
	}

	/**
	 * The highest level whose from-count is not above count.
	 */
	public PriceLevel getPriceLevel(Long customerId, Integer productId, Integer count) {
		TreeMap<Integer, PriceLevel> levels = priceLevels.get(productId);
		return found(levels == null ? null : levels.floorEntry(count)).getValue();
	}

	public synchronized void addPriceLevel(Integer productId, Integer fromCount, PriceLevel level) {
		if (!priceLevels.containsKey(productId)) {
			priceLevels.put(productId, new TreeMap<Integer, PriceLevel>());
		}
		priceLevels.get(productId).put(fromCount, level);
	}

	public Product getProduct(Long customerId, Integer productId) {
		return found(products.get(customerId + "/" + productId));
	}

	public LoginInfo isLoginAllowed(Long customerId) {
		LoginInfo info = loginInfos.get(customerId);
		if (info == null) {
			info = new LoginInfo();
			info.setLoginAllowed(false);
			info.setLoginAllowedToHomePage(false);
		}
		return info;
	}

	public void setLoginInfo(Long customerId, LoginInfo info) {
		loginInfos.put(customerId, info);
	}

	/**
	 * Also serves ProductServiceClient.updateSOProduct, which posts the product to this path: a
	 * posted product is kept as it is.
	 */
	public void addSOProduct(Long customerId, Integer productId) {
		ContainerRequest posted = request.get();
		Product product;
		if (posted.hasEntity()) {
			product = posted.readEntity(Product.class);
		} else {
			product = new Product();
			product.setId(productId);
		}
		products.put(customerId + "/" + productId, product);
	}

	public ProductUsage getProductUsage(Long customerId, Integer productId) {
		return found(usages.get(customerId + "/" + productId));
	}

	public Boolean updateProductUsage(Long customerId, Integer productId, ProductUsage productUsage) {
		usages.put(customerId + "/" + productId, productUsage);
		return true;
	}

	private static <T> T found(T value) {
		if (value == null) {
			throw new NotFoundException();
		}
		return value;
	}

	/**
	 * Arguments: port, user name and password of the service account.
	 */
	public static void main(String[] args) throws IOException {
		HttpServer server = new ProductServiceStandIn(args[1], args[2]).start(Integer.parseInt(args[0]));
		System.out.println("Product service stand-in at http://localhost:" + server.getAddress().getPort());
	}
}
