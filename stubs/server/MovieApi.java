/* Part of the backend stand-in (see StubServer): the endpoints of the app's movie screens. */
package server;

final class MovieApi {

	private MovieApi() {
	}

	static void register(StubServer server) {
	}
}
