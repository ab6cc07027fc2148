/* Part of the backend stand-in (see StubServer): the endpoints of the app's pay screens. */
package server;

final class PayApi {

	private PayApi() {
	}

	static void register(StubServer server) {
	}
}
