package backend;

/** The app's own API (com.galtarex) part of the backend stand-in. */
public class AppApi {
    static void register(Backend b) {
    }
}
