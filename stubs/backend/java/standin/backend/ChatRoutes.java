package standin.backend;

/**
 * The chat module's calls: the messages of a chat and a reply with its attachment.
 */
class ChatRoutes {
    private final Backend backend;

    ChatRoutes(Backend backend) {
        this.backend = backend;
    }

    void register() {
    }
}
