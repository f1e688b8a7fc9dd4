package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Selnetia part of the backend stand-in: the offer wall page for a user (its offers are the
 * catalogue's "selnetia_offer" lines: package, title, coins), conversion reports and the user's balance.
 */
public class SelnetiaApi {
    static void register(Backend b) {
        Map<String, Integer> balances = new HashMap<>();
        Set<String> credited = new HashSet<>();

        b.route("GET", "/offerwall", req -> {
            String aid = req.p("aid");
            if (aid == null || aid.isEmpty()) return null;
            balances.putIfAbsent(aid, 0);
            StringBuilder page = new StringBuilder("<html><body><h1>Offers</h1><p>Your coins: ")
                    .append(balances.get(aid)).append("</p><ul>");
            for (String[] offer : b.catalogue.getOrDefault("selnetia_offer", Collections.emptyList())) {
                page.append("<li><a href=\"market://details?id=").append(offer[1]).append("\">").append(offer[2])
                        .append("</a>: ").append(offer[3]).append(" coins</li>");
            }
            return page.append("</ul></body></html>").toString();
        });

        // The identifier is Base64 (URL-safe) of "app|package|aid|Base64(androidId)".
        b.route("POST", "/Offers/sdk_conversion", req -> {
            String[] fields;
            try {
                fields = new String(Base64.getUrlDecoder().decode(req.p("identifier")), StandardCharsets.UTF_8).split("\\|", -1);
            } catch (RuntimeException e) {
                fields = new String[0];
            }
            String[] offer = null;
            if (fields.length == 4 && balances.containsKey(fields[2])) {
                for (String[] line : b.catalogue.getOrDefault("selnetia_offer", Collections.emptyList())) {
                    if (line[1].equals(fields[1])) offer = line;
                }
            }
            if (offer == null) return Backend.obj("success", false, "message", "Unknown conversion identifier");
            if (!credited.add(fields[2] + "|" + fields[1])) {
                return Backend.obj("success", false, "message", "This install of " + offer[2] + " was already credited");
            }
            int coins = Integer.parseInt(offer[3]);
            balances.put(fields[2], balances.get(fields[2]) + coins);
            return Backend.obj("success", true, "message", "You earned " + coins + " coins for installing " + offer[2]);
        });

        // The message of a balance answer is the user's balance.
        b.route("POST", "/Users/sdk_balance", req -> {
            Integer balance = balances.get(req.p("aid"));
            return balance == null ? Backend.obj("success", false, "message", "Unknown user")
                    : Backend.obj("success", true, "message", String.valueOf(balance));
        });
    }
}
