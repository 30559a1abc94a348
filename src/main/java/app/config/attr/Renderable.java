/*
 * Declares a setter and a getter for one int limit that implementations store and report.
 */
package app.config.attr;

/**
 * A request whose body is rendered from its entries, down to a depth limit.
 */
public interface Renderable {
    void setLimit(int limit);

    int getLimit();
}
