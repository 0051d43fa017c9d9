/*
 * Empty class with no fields or methods.
 */
package com.solvobex.data;

public class GiftInfo {
}
