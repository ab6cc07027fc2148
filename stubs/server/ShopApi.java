/* Part of the backend stand-in (see StubServer): the endpoints of the app's shop screens. */
package server;

final class ShopApi {

	private ShopApi() {
	}

	static void register(StubServer server) {
	}
}
