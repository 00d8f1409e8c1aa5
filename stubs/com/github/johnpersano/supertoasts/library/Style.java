// Stand-in for SuperToasts 2.0's style class (that version is not served here): holds nothing the app sets.
package com.github.johnpersano.supertoasts.library;

public class Style {
}
