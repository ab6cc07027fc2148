/* Part of the backend stand-in (see StubServer): the endpoints of the app's home screens. */
package server;

final class HomeApi {

	private HomeApi() {
	}

	static void register(StubServer server) {
	}
}
