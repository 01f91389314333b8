/*
 * Holds the 400 threshold WebApiConnection uses to choose the error stream.
 */
package com.symetix.async;

public class HttpStatus {
    public static final int SC_BAD_REQUEST = 400; //Error-400BadRequest
}
