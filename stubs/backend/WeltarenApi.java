package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The weltaren API part of the backend stand-in: the offer close report and the package mismatch
 * report (each kept and answered from what was received), and the SDK's images by file name
 * (placeholders kept in stubs/backend/files).
 */
public class WeltarenApi {
    static void register(Backend b) {
        List<String[]> closes = new ArrayList<>();
        List<String[]> mismatches = new ArrayList<>();
        b.route("GET", "/offer/close", req -> {
            String offer = req.p("offer_id");
            if (offer == null || req.p("duration") == null || !req.p("duration").matches("-?\\d+")) {
                return Backend.obj("error", true, "message", "offer_id and a numeric duration are required");
            }
            closes.add(new String[]{offer, req.p("campaign_id"), req.p("duration"), req.p("client_id")});
            long times = closes.stream().filter(c -> c[0].equals(offer)).count();
            return Backend.obj("error", false, "offer_id", offer, "campaign_id", req.p("campaign_id"),
                    "duration", Long.parseLong(req.p("duration")), "closed", times);
        });
        b.route("GET", "/offer/package-mismatch", req -> {
            String offer = req.p("offer_id");
            String actual = req.p("actual_package");
            if (offer == null || actual == null) {
                return Backend.obj("error", true, "message", "offer_id and actual_package are required");
            }
            mismatches.add(new String[]{offer, actual, req.p("client_id")});
            long reports = mismatches.stream().filter(m -> m[0].equals(offer)).count();
            return Backend.obj("error", false, "offer_id", offer, "actual_package", actual, "reports", reports);
        });
        b.route("GET", "/images/([^/]+)", req -> Backend.file(req.groups[0]));
    }
}
