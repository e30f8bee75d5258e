/*
 * Passes fundamentals commands to the shared RequestBuilder through one eagerly created instance
 * and returns the query string that RequestBuilder builds, unchanged.
 */
package app.command;

import request.RequestBuilder;

/** Fundamentals queries under the names some screens use; built by RequestBuilder. */
public class CommandBuilder {
    private static final CommandBuilder instance = new CommandBuilder();

    public static CommandBuilder getInstance() {
        return instance;
    }

    public String buildCommand(String function, String stockId) {
        return RequestBuilder.getInstance().buildQuery(function, stockId);
    }

    /**
     * Gives exactly what buildCommand gives for the same arguments.
     */
    public String buildRequestCommand(String function, String stockId) {
        return buildCommand(function, stockId);
    }

    /**
     * Adds the type as a third argument to buildQuery; the two-argument forms leave it out.
     */
    public String buildJsonCommand(String function, String stockId, String type) {
        return RequestBuilder.getInstance().buildQuery(function, stockId, type);
    }
}
