/* Part of the backend stand-in (see StubServer): the endpoints of the app's vip screens. */
package server;

import org.json.JSONObject;

final class VipApi {

	private VipApi() {
	}

	static void register(StubServer server) {
		server.on("V2/Gift/GetGiftCategoryList", r -> new JSONObject().put("m", 1)
				.put("d", Data.ofMall(Data.file("vip").optJSONArray("giftCategories"), r.get("mid"))));
	}
}
