/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.mitanex.readingBook;

public class DataBindingTriggerClass {
}
