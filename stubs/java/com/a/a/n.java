// Working replacement for the response listeners (shrunk name n): b gets the answer, a the error.
package com.a.a;

public class n {
    public interface a {
        void a(s error);
    }

    public interface b<T> {
        void a(T response);
    }
}
