/*
 * Holds one shared Settings object, built when the class loads, so its system property is read
 * once.
 */
package unnamed;

public class ServerConfig {

    private static final Settings settings = new Settings();

    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {

        /**
         * If the property is missing or is not an integer, Integer.getInteger falls back to 10.
         */
        private final int maxFailedAttempts = Integer.getInteger("maxFailedAttempts", 10);

        public int getMaxFailedAttempts() {
            return maxFailedAttempts;
        }
    }
}
