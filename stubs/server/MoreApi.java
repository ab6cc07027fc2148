/* Part of the backend stand-in (see StubServer): the endpoints of the app's more screens. */
package server;

final class MoreApi {

	private MoreApi() {
	}

	static void register(StubServer server) {
	}
}
