/* Part of the backend stand-in (see StubServer): the endpoints of the app's food screens. */
package server;

final class FoodApi {

	private FoodApi() {
	}

	static void register(StubServer server) {
	}
}
