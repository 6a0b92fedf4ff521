/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.dravilin.rb.gui;

class TsunamiPatcherDialog$1 {}
