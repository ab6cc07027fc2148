/* Part of the backend stand-in (see StubServer): the endpoints of the app's search screens. */
package server;

final class SearchApi {

	private SearchApi() {
	}

	static void register(StubServer server) {
	}
}
