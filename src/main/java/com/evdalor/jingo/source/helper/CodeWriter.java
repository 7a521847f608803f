package com.evdalor.jingo.source.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the body of a generated method statement by statement, indenting nested blocks.
 * A statement gets a closing ';' unless it already ends with one. A single {@link #closeBlock()}
 * ends a whole if/else or try/catch/finally chain; {@link #close()} ends the body.
 */
public class CodeWriter {
    private static final String INDENT = "    ";

    private final List<String> lines = new ArrayList<String>();
    private int depth;

    /**
     * Writes a statement, adding ';' unless it already ends with one.
     */
    public void writeStatement(String statement) {
        String s = statement.trim();
        write(s.endsWith(";") ? s : s + ";");
    }

    /**
     * Writes a one-line comment.
     */
    public void writeInlineComment(String comment) {
        write("// " + comment);
    }

    /**
     * Writes an empty line.
     */
    public void writeNewline() {
        lines.add("");
    }

    /**
     * Opens an if block.
     */
    public void writeIf(String condition) {
        open("if (" + condition + ") {");
    }

    /**
     * Ends the current branch and opens an else-if branch.
     */
    public void writeElseIf(String condition) {
        next("} else if (" + condition + ") {");
    }

    /**
     * Ends the current branch and opens the else branch.
     */
    public void writeElse() {
        next("} else {");
    }

    /**
     * Opens a while loop.
     */
    public void writeWhile(String condition) {
        open("while (" + condition + ") {");
    }

    /**
     * Opens a for loop.
     */
    public void writeFor(String init, String condition, String increment) {
        open("for (" + init + "; " + condition + "; " + increment + ") {");
    }

    /**
     * Opens a for-each loop: {@code for (type var : expr)}.
     */
    public void writeForEach(String type, String var, String expr) {
        open("for (" + type + " " + var + " : " + expr + ") {");
    }

    /**
     * Opens a try block.
     */
    public void writeTry() {
        open("try {");
    }

    /**
     * Ends the current block of a try chain and opens a catch block.
     */
    public void writeCatch(String type, String var) {
        next("} catch (" + type + " " + var + ") {");
    }

    /**
     * Ends the current block of a try chain and opens the finally block.
     */
    public void writeFinally() {
        next("} finally {");
    }

    /**
     * Closes the innermost open block (or if/else, try/catch/finally chain).
     */
    public void closeBlock() {
        depth--;
        write("}");
    }

    /**
     * Ends the body, closing any block still open.
     */
    public void close() {
        while (depth > 0) {
            closeBlock();
        }
    }

    /**
     * Returns the body written so far, one line per statement, indented relative to the body.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

    private void write(String line) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            buf.append(INDENT);
        }
        lines.add(buf.append(line).toString());
    }

    private void open(String line) {
        write(line);
        depth++;
    }

    private void next(String line) {
        depth--;
        open(line);
    }
}
