/* Part of the backend stand-in (see StubServer): the endpoints of the app's map screens. */
package server;

final class MapApi {

	private MapApi() {
	}

	static void register(StubServer server) {
	}
}
