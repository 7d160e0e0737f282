package com.braranor.backup.common;

/**
 * Holder for nested constant classes. Every constructor throws, so no instance can be made, even
 * through reflection.
 */
public final class Type {

    public final static class Calendar {
        private Calendar() {
            throw new IllegalAccessError("Utility class");
        }
    }

    public final static class Contact {
        private Contact() {
            throw new IllegalAccessError("Utility class");
        }
    }

    public final static class Message {
        private Message() {
            throw new IllegalAccessError("Utility class");
        }
    }

    public final static class AddItemResult {
        private AddItemResult() {
            throw new IllegalAccessError("Utility class");
        }
    }

    private Type() {
        throw new IllegalAccessError("Utility class");
    }

}
