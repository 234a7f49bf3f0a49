/*
 * Base of the setup commands: each subclass fixes its text once in the constructor, and getText
 * returns that text unchanged.
 */
package de.belrafen.bimmercode.core.command;

/**
 * One adapter setup command: the text that an ELM327-type adapter is sent.
 */
public abstract class Command {
    private final String text;

    protected Command(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
