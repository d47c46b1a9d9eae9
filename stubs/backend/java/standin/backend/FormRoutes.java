package standin.backend;

/**
 * The form module's call: a submission with its files.
 */
class FormRoutes {
    private final Backend backend;

    FormRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
    }
}
