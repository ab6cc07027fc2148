/* Part of the backend stand-in (see StubServer): the endpoints of the app's message screens. */
package server;

final class MessageApi {

	private MessageApi() {
	}

	static void register(StubServer server) {
	}
}
