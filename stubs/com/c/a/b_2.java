package com.c.a;

/**
 * Stand-in for the analytics session listener: a() when the session starts.
 */
public interface b_2 {

    void a();
}
