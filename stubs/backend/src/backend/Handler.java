// Stand-in for the app's backend, which can't be had here: one endpoint's handler.
package backend;

/** Answers one request. The reply (String, JSONObject, JSONArray or byte[]) is written as the body; null gives an empty body. */
@FunctionalInterface
public interface Handler {
    Object handle(Request r) throws Exception;
}
