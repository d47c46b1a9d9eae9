package standin.backend;

/**
 * The preview scanner's call: the setup of a preview app for a token.
 */
class PreviewRoutes {
    private final Backend backend;

    PreviewRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
    }
}
