/*
 * Unchecked exception offering the four usual constructors, each of which passes its message and
 * cause to RuntimeException unchanged.
 */
package com.melrilia.common.exception;

public class MelriliaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public MelriliaRuntimeException() {
        super();
    }

    public MelriliaRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public MelriliaRuntimeException(Throwable throwable) {
        super(throwable);
    }

    public MelriliaRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
