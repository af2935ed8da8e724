/*
 * Global controller advice that catches any ApiException thrown by a controller and answers with
 * HTTP 400, wrapping the exception message, the status and the current time in an
 * ApiExceptionResponse.
 */
package com.example.demo.exception;

import java.time.LocalDateTime;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class ApiExceptionHandler {
    @ExceptionHandler(value = {ApiException.class})
    public ResponseEntity<ApiExceptionResponse> handleApiRequestException(ApiException e){
        // An ApiException built with the no-argument constructor has a null message, so the body's
        // message is null.
        return ResponseEntity.badRequest().body(new ApiExceptionResponse(e.getMessage(), HttpStatus.BAD_REQUEST, LocalDateTime.now()));
    }
}
