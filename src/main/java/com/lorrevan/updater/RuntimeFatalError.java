/*
 * Unchecked exception that carries a FatalError code and optional detail text. Its message is the
 * error's log text. Every constructor delegates to the three-argument one, so the non-null check
 * on the error always runs.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RuntimeFatalError extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    @Nonnull
    private final FatalError error;
    @Nullable
    private final String details;
    
    public RuntimeFatalError(@Nonnull FatalError error) {
        this(error, null, null);
    }
    
    public RuntimeFatalError(@Nonnull FatalError error, @Nullable Throwable cause) {
        this(error, cause, null);
    }
    
    public RuntimeFatalError(@Nonnull FatalError error, @Nullable String details) {
        this(error, null, details);
    }
    
    public RuntimeFatalError(@Nonnull FatalError error, @Nullable Throwable cause, @Nullable String details) {
        // The null check sits inside the super call because the superclass constructor must run
        // first. A null error throws NullPointerException before any field is set.
        super(Preconditions.checkNotNull(error, "error cannot be null").getLog(), cause);
        this.error = error;
        this.details = details;
    }
    
    @Nonnull
    public FatalError getError() {
        return error;
    }
    
    @Nullable
    public String getDetials() {
        return details;
    }
    
}
