package com.evdalor.common.progress;

/**
 * Receives the progress of a long task such as code generation.
 * <p>
 * Messages and {@link #complete()} may still arrive after a first {@link #complete()}.
 */
public interface ProgressListener {

    /**
     * A line of text telling what is being done.
     */
    void message(String message);

    /**
     * Step <code>i</code> (from 0) of <code>total</code> steps of the current phase.
     */
    void progress(int i, int total);

    /**
     * A new phase starts.
     */
    void reset();

    /**
     * The task has finished.
     */
    void complete();

    /**
     * The task has failed, for the given reason.
     */
    void failed(String message);
}
