/*
 * Declares a class with no members; it extends only Object.
 */
package com.dalmedor.views;

public class FloatingActionButton {
}
