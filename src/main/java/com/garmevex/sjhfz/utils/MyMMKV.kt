/*
 * Declares MyMMKV as an empty class with no members or state.
 */
package com.garmevex.sjhfz.utils

class MyMMKV
