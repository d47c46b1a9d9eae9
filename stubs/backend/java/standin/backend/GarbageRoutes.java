package standin.backend;

/**
 * The garbage module's calls: districts, streets, collection schedules, next collection dates and reminders per device.
 */
class GarbageRoutes {
    private final Backend backend;

    GarbageRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
    }
}
