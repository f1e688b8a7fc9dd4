package backend;

/** The Selnetia part of the backend stand-in. */
public class SelnetiaApi {
    static void register(Backend b) {
    }
}
