// Stand-in for the toast library's style class (library not served here): holds nothing the app sets.
package com.a.a.a.a;

public class b {
}
