/* Part of the backend stand-in (see StubServer): the endpoints of the app's coupon screens. */
package server;

final class CouponApi {

	private CouponApi() {
	}

	static void register(StubServer server) {
	}
}
