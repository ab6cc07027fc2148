/* Part of the backend stand-in (see StubServer): the endpoints of the app's mall screens. */
package server;

import org.json.JSONObject;

final class MallApi {

	private MallApi() {
	}

	static void register(StubServer server) {
		server.on("Mall/MallConfig", MallApi::config);
		server.on("Mall/GetMall_V2", MallApi::mallInfo);
	}

	/** The mall's feature switches, under "data" (the app reads no status here); {} for an unknown mall. */
	private static JSONObject config(StubServer.Request r) throws Exception {
		JSONObject config = Data.find(Data.file("home").optJSONArray("configs"), "mid", r.get("mid"));
		if (config == null) {
			return new JSONObject();
		}
		JSONObject data = new JSONObject(config.toString());
		data.remove("mid");
		return new JSONObject().put("data", data);
	}

	private static JSONObject mallInfo(StubServer.Request r) throws Exception {
		JSONObject mall = Data.find(Data.file("home").optJSONArray("malls"), "id", r.get("mid"));
		return mall == null ? new JSONObject().put("m", -4) : new JSONObject().put("m", 1).put("d", mall);
	}
}
