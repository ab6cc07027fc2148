/* Part of the backend stand-in (see StubServer): the endpoints of the app's wifi screens. */
package server;

final class WifiApi {

	private WifiApi() {
	}

	static void register(StubServer server) {
	}
}
