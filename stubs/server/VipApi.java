/* Part of the backend stand-in (see StubServer): the endpoints of the app's vip screens. */
package server;

final class VipApi {

	private VipApi() {
	}

	static void register(StubServer server) {
	}
}
