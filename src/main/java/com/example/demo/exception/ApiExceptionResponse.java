/*
 * Immutable error body holding a message, an HTTP status and a timestamp, read only through its
 * getters, which give the serialized field names such as message.
 */
package com.example.demo.exception;

import java.time.LocalDateTime;

import org.springframework.http.HttpStatus;

public class ApiExceptionResponse {
    private final String message;
    private final HttpStatus status;
    private final LocalDateTime timestamp;

    public ApiExceptionResponse(final String message, final HttpStatus status, final LocalDateTime timestamp) {
        this.message = message;
        this.status = status;
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }
}
