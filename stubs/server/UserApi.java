/* Part of the backend stand-in (see StubServer): the endpoints of the app's user screens. */
package server;

final class UserApi {

	private UserApi() {
	}

	static void register(StubServer server) {
	}
}
