/* Part of the backend stand-in (see StubServer): the endpoints of the app's mall screens. */
package server;

final class MallApi {

	private MallApi() {
	}

	static void register(StubServer server) {
	}
}
