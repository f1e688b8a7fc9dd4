package backend;

/** The PelnoFen part of the backend stand-in. */
public class PelnoFenApi {
    static void register(Backend b) {
    }
}
