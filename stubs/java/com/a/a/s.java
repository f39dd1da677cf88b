// Working replacement for the request error (shrunk name s) handed to n.a.
package com.a.a;

public class s extends Exception {
    public s(Throwable cause) {
        super(cause.toString(), cause);
    }
}
