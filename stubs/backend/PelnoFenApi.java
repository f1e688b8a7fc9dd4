package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PelnoFen part of the backend stand-in: API keys for the apps of the catalogue
 * ("pelnofen_app" lines: app id, publisher id, API key), the offers ("pelnofen_offer" lines:
 * id, title, description, image file, url, credits, priority, daily limit, rank, package, type),
 * and install reports that credit a user once per package and offer.
 */
public class PelnoFenApi {

    /** "user \t package \t offer id" of every credited install. */
    private final Set<String> credited = new HashSet<>();
    /** Credits earned, by user. */
    private final Map<String, Integer> balances = new HashMap<>();

    static void register(Backend b) {
        PelnoFenApi api = new PelnoFenApi();
        b.route("GET", "/v1/fetchapisecret/([^/]*)", req -> {
            String[] app = api.find(b.catalogue.get("pelnofen_app"), 1, req.groups[0]);
            return app == null ? Backend.obj("error", true, "message", "unknown app")
                    : Backend.obj("error", false, "api_key", app[3]);
        });
        b.route("GET", "/v1/offers/([^/]*)", req -> api.offers(b, req));
        b.route("POST", "/v1/install/add", req -> api.addInstall(b, req));
        b.route("GET", "/v1/icons/([^/]+)", req -> Backend.file(req.groups[0]));
    }

    private String[] find(List<String[]> lines, int field, String value) {
        if (lines != null) {
            for (String[] line : lines) {
                if (line[field].equals(value)) return line;
            }
        }
        return null;
    }

    private String offers(Backend b, Backend.Req req) {
        String user = req.p("user_id");
        if (find(b.catalogue.get("pelnofen_app"), 3, req.groups[0]) == null) {
            return Backend.obj("error", true, "message", "unknown api key");
        }
        if (user == null || user.isEmpty()) return Backend.obj("error", true, "message", "no user");
        List<Object> list = new ArrayList<>();
        for (String[] offer : b.catalogue.getOrDefault("pelnofen_offer", new ArrayList<>())) {
            if (credited.contains(user + "\t" + offer[10] + "\t" + offer[1])) continue;
            list.add(Backend.map("id", Integer.parseInt(offer[1]), "title", offer[2], "description", offer[3],
                    "image_url", "http://" + req.headers.get("host") + "/v1/icons/" + offer[4], "url", offer[5], "tracking_url", offer[5],
                    "credits", Integer.parseInt(offer[6]), "priority", Integer.parseInt(offer[7]),
                    "daily_limit", Integer.parseInt(offer[8]), "rank", Integer.parseInt(offer[9]), "app_package", offer[10], "type", offer[11]));
        }
        return Backend.obj("error", false, "offers", list);
    }

    private synchronized String addInstall(Backend b, Backend.Req req) {
        String[] app = find(b.catalogue.get("pelnofen_app"), 1, req.p("app_id"));
        if (app == null || !app[2].equals(req.p("pub_id"))) {
            return Backend.obj("error", true, "message", "unknown app or publisher");
        }
        String[] offer = find(b.catalogue.get("pelnofen_offer"), 1, req.p("offer_id"));
        if (offer == null || !offer[10].equals(req.p("package"))) {
            return Backend.obj("error", true, "message", "unknown offer");
        }
        String user = req.p("user_id");
        if (user == null || user.isEmpty() || !credited.add(user + "\t" + offer[10] + "\t" + offer[1])) {
            return Backend.obj("error", true, "message", "install already credited");
        }
        int balance = balances.getOrDefault(user, 0) + Integer.parseInt(offer[6]);
        balances.put(user, balance);
        return Backend.obj("error", false, "message", "install credited", "credits", Integer.parseInt(offer[6]), "balance", balance);
    }
}
