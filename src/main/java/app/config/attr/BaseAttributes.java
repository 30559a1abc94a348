package app.config.attr;

/**
 * Switches of the request bodies; left off.
 */
class BaseAttributes {
    static boolean flowFlag;
}
