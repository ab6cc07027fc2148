/* Part of the backend stand-in (see StubServer): the endpoints of the app's groupon screens. */
package server;

final class GrouponApi {

	private GrouponApi() {
	}

	static void register(StubServer server) {
	}
}
