package backend;

/** The weltaren API part of the backend stand-in. */
public class WeltarenApi {
    static void register(Backend b) {
    }
}
