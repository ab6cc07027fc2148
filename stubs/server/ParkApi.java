/* Part of the backend stand-in (see StubServer): the endpoints of the app's park screens. */
package server;

final class ParkApi {

	private ParkApi() {
	}

	static void register(StubServer server) {
	}
}
